/*
 * Empty Serializable class declaring only its serialization version id.
 */
package com.solralix.snake.data;

import java.io.Serializable;

public class RecommendListData implements Serializable {
	private static final long serialVersionUID = -4300330397202829061L;

}
