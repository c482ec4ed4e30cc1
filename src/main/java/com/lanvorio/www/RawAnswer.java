package com.lanvorio.www;

/**
 * One row of t_a as read back for the set summary.
 */
public class RawAnswer {
	public int qid;
	public int is_correct;
	public String userAnswer;
	public long ts_begin, ts_end;

	public RawAnswer(String qid, String is_correct, String answer, String ts_begin, String ts_end,
			String setnum) {
		this.qid = Integer.parseInt(qid);
		this.is_correct = Integer.parseInt(is_correct);
		this.userAnswer = answer;
		this.ts_begin = Long.parseLong(ts_begin);
		this.ts_end = Long.parseLong(ts_end);
	}

	/**
	 * The question id, so a list of answers prints as the ids of their questions.
	 */
	@Override
	public String toString() {
		return Integer.toString(qid);
	}
}
