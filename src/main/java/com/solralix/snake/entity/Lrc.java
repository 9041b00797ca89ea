/*
 * Parses timed lyric text into Row objects, each with one Word per sung piece of text, then
 * spreads a comma-separated list of pitch scores across those words. setLrcValue reads the text
 * line by line and hands each line to setRow, keeping the rows that parse. Only after all rows
 * exist does it call setHeight. An offset line changes the offset field, which shifts the start of
 * every row parsed after it.
 */
package com.solralix.snake.entity;

import android.util.Log;

import com.solralix.snake.widget.LrcView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Lrc {
	static final String TAG = "Lrc";
	public static final int TIME_LENGTH_SCALE = 7;
	private List<Row> rows;
	private int totalLength;
	private int offset = 0;

	public Lrc() {
		this.rows = new ArrayList<Row>();
	}

	/**
	 * Scores use one running index across all rows, so score k goes to the k-th word overall.
	 * Example: rows of 2 and 3 words with "5,9,4,7,2" give the first row min 5 and max 9, and the
	 * second row min 2 and max 7. Once scores run out, the remaining words are left untouched and
	 * later rows get min and max 0.
	 */
	private void setHeight(String score) {
		// 解析分数
		String[] scores = score.split(",");
		int index = 0;
		for (int i = 0; i < rows.size(); i++) {
			int maxSound = 0;
			int minSound =0;
			for (int j = 0; j < rows.get(i).getWords().size(); j++) {
				if (index < scores.length) {
					int height = Integer.parseInt(scores[index]);
					if(j==0){
						maxSound = height;
						minSound = height;
					}else {
						if(height>maxSound)
							maxSound = height;
						if(height<minSound)
							minSound = height;
					}
					rows.get(i).getWords().get(j).setHeight(height);
					index++;
				} else {
					break;
				}
			}
			rows.get(i).setMinSound(minSound);
			rows.get(i).setMaxSound(maxSound);
		}
	}

	public List<Row> getRows() {
		return this.rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	/**
	 * Rows are appended to the existing list, so a second call adds to the earlier rows, and
	 * setHeight restarts its scores at the first row. A null or non-numeric score string is caught
	 * below, leaving the rows parsed but heights partly set or unset.
	 */
	public void setLrcValue(String rawLrc, String score) {
		Log.d(TAG, "getLrcRows by rawString");
		if (rawLrc == null || rawLrc.length() == 0) {
			Log.e(TAG, "getLrcRows rawLrc null or empty");
			return;
		}
		StringReader reader = new StringReader(rawLrc);
		BufferedReader br = new BufferedReader(reader);
		String line = null;
		try {
			do {
				line = br.readLine();
				Log.d(TAG, "lrc raw line:" + line);
				if ((line != null) && (line.length() > 0)) {
					Row row = setRow(line, score);
					if (row != null)
						rows.add(row);
				}

			} while (line != null);
			setHeight(score);
		} catch (Exception e) {
			Log.e(TAG, "parse exceptioned:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader.close();
		}
	}

	public int getTotal() {
		return this.totalLength;
	}

	/**
	 * Expects a line like "[1000,2000]a(1000,350)b(1350,700)". The bracket gives a row start of
	 * 1000 plus offset and a duration of 2000. Each text(start,duration) piece becomes a Word:
	 * during 350 with length 350/7 = 50, then during 700 with length 100. An "[offset:N]" line
	 * only stores N and returns null, as does any line that throws while parsing.
	 */
	private Row setRow(String standardLrcLine, String score) {
		Row row = null;
		try {
			// 获取歌词文字起始位置
			int lastIndexOfRightBracket = standardLrcLine.lastIndexOf("]");
			String content = standardLrcLine.substring(
					lastIndexOfRightBracket + 1, standardLrcLine.length());
			String times = standardLrcLine.substring(1,
					lastIndexOfRightBracket);

			if ((times.indexOf(":") != -1) && times.contains("offset")) {
				String[] offsetStr = times.split(":");
				if (offsetStr.length > 1) {
					offset = Integer.parseInt(offsetStr[1]);
				}
			} else {
				String line = String.valueOf(content);

				ArrayList<LrcView.LrcRowChar> chars = new ArrayList<LrcView.LrcRowChar>();
				String[] split2 = line.split("\\)");
				StringBuffer sb = new StringBuffer();
				row = new Row();
				List<Word> elements = new ArrayList<>();
				for (int i = 0; i < split2.length; i++) {
					String ch = split2[i].substring(0, split2[i].indexOf("("));
					String[] charTimes = split2[i].substring(
							split2[i].indexOf("(") + 1).split(",");
					LrcView.LrcRowChar lrc = new LrcView.LrcRowChar(charTimes[0],
							timeConvert(charTimes[0]),
							timeConvert(charTimes[1]), ch);
					
					chars.add(lrc);
					sb.append(ch);
					Word element = new Word();
					element.setLength((int) (timeConvert(charTimes[1]))/7);
					element.setDuring((int) (timeConvert(charTimes[1])));
					elements.add(element);
				}
				String[] arrTimes = times.split(",");
				row.setStartTime((int) (timeConvert(arrTimes[0])) + offset);
				row.setDuring((int) (timeConvert(arrTimes[1])));
				row.setWords(elements);
			}
		} catch (Exception e) {
			Log.e(TAG, "createRows exception:" + e.getMessage());
			e.printStackTrace();
			row = null;
		}
		return row;
	}

	private static long timeConvert(String timeString) {
		return Long.valueOf(timeString).longValue();
	}
}
