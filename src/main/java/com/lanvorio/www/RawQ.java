package com.lanvorio.www;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One row of t_question: a0 is the right word, i1 to i4 the wrong ones.
 */
public class RawQ {
	public int qid;
	public String a0, i1, i2, i3, i4;
	public String questionText;
	public long ts_begin, ts_end;

	public RawQ(String id, String posit, String a0, String i1, String i2, String i3, String i4) {
		this.qid = Integer.parseInt(id);
		this.questionText = "Which means: " + posit;
		this.a0 = a0;
		this.i1 = i1;
		this.i2 = i2;
		this.i3 = i3;
		this.i4 = i4;
	}

	public static RawQ getRawQ(SQLiteDatabase db, String qid) {
		Cursor cur = db.query("t_question", new String[]{"_id", "posit", "a0", "i1", "i2", "i3", "i4"},
				"_id = ?", new String[]{qid}, null, null, null);
		RawQ rq = null;
		if (cur.moveToNext()) {
			rq = new RawQ(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3),
					cur.getString(4), cur.getString(5), cur.getString(6));
		}
		cur.close();
		return rq;
	}

	/**
	 * The right word and the four wrong ones, in shuffled order.
	 */
	public String[] populateAnswers() {
		List<String> answers = Arrays.asList(a0, i1, i2, i3, i4);
		Collections.shuffle(answers);
		return answers.toArray(new String[0]);
	}
}
