package com.lanraria;

/**
 * One image of an IImageList. The list only hands images around and compares them, so no member
 * is needed here yet.
 */
public interface IImage {
}
