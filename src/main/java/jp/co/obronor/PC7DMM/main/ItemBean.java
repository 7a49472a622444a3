/*
 * Holds the three strings of one list row: the number, the measured value and the date-time text,
 * which ListAdapter writes into a row's views.
 */
package jp.co.obronor.PC7DMM.main;

// データリスト1行分(番号・計測値・日時)
public class ItemBean {
	private String no;
	private String data;
	private String date;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
