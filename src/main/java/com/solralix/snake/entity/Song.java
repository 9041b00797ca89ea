/*
 * Persistent song record mapped by ActiveAndroid to the Songs table. Each @Column field becomes a
 * column under the given name, while fields without the annotation stay in memory and travel only
 * through Java serialization. Apart from plain accessors, the class offers one static helper that
 * turns a relative audio path into a full URL by adding a shared prefix.
 */
package com.solralix.snake.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solralix.snake.utils.Constants;

import java.io.Serializable;

/**
 * 
 * 录音model
 *
 */
@Table(name = "Songs")
public class Song extends Model  implements Serializable{

	/**
	 * Fixed so that serialized Song objects stay readable after the class changes; altering it
	 * makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1232133222L;
	
	/**
	 * Two int codes for song kinds; nothing in this class checks the type field against them.
	 */
	public final static int SNAP_SONG = 0;
	public final static int LONG_SONG = 1;
	

	
	/**
	 * Not annotated, so it is kept in serialized copies but not saved to the Songs table; the same
	 * holds for lrc, score, tagName, modifyTime and recordPath.
	 */
	private long recordTime;
	
	//指标点
	@Column(name="guidepoint")
	private int guidepoint;
	
	/**
	 * Song identifier stored in column songid, separate from the row id that the Model base class
	 * manages, and reached through getSongId and setSongId.
	 */
	@Column(name = "songid")
    private long id;
	
	/**
	 * String fields start as empty strings, so getters return "" rather than null until a setter
	 * stores something else, including null.
	 */
	@Column(name = "songname")
	private String songName = "";
	@Column(name = "singername")
	private String singerName = "";
	@Column(name = "oaac")
	private String oaac = "";
	@Column(name = "omp3")
	private String omp3 = "";
	@Column(name = "aaac")
	private String aaac = "";
	@Column(name = "amp3")
	private String amp3 = "";
	@Column(name = "hmid")
	private int hmid;
	
	private String lrc = "";
	
	private String score = "";
	@Column(name = "duration")
	private int duration;
	private String tagName = "";
	private String modifyTime = "";
	
	@Column(name = "pinyin")
	private String pinyin="";
	@Column(name = "artristpinyin")
	private String artristPinyin="";
	
	/**
	 * progress and downloading are both columns, so their values persist with the row when it is
	 * saved.
	 */
	@Column(name = "progress")
	private int progress;
	
	@Column(name = "downloading")
	private boolean downloading;
	
	@Column(name = "type")
	private int type;
	
	
	
	
	
	
	private String recordPath = "";

	
	
	

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGuidepoint() {
		return guidepoint;
	}

	public void setGuidepoint(int guidepoint) {
		this.guidepoint = guidepoint;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getAaac() {
		return aaac;
	}

	public void setAaac(String aaac) {
		this.aaac = aaac;
	}

	public String getAmp3() {
		return amp3;
	}

	public void setAmp3(String amp3) {
		this.amp3 = amp3;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getArtristPinyin() {
		return artristPinyin;
	}

	public void setArtristPinyin(String artristPinyin) {
		this.artristPinyin = artristPinyin;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getHmid() {
		return hmid;
	}
	public void setHmid(int hmid) {
		this.hmid = hmid;
	}
	public long getSongId() {
		return id;
	}
	public void setSongId(long id) {
		this.id = id;
	}
	public String getLrc() {
		return lrc;
	}
	public void setLrc(String lrc) {
		this.lrc = lrc;
	}

	/**
	 * @return the oaac
	 */
	public String getOaac() {
		return oaac;
	}

	/**
	 * @param oaac the oaac to set
	 */
	public void setOaac(String oaac) {
		this.oaac = oaac;
	}

	/**
	 * @return the omp3
	 */
	public String getOmp3() {
		return omp3;
	}

	/**
	 * @param omp3 the omp3 to set
	 */
	public void setOmp3(String omp3) {
		this.omp3 = omp3;
	}

	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	
	/**
	 * Builds the URL by plain concatenation: with path "a.aac" the result is Constants.audioPreUrl
	 * followed by "a.aac". No separator is inserted, and a null path appends the text "null".
	 */
	public static String getPath(String path){
		String url = Constants.audioPreUrl + path;
		return url;
	}


}
