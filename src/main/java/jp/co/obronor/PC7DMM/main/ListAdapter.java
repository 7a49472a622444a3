/*
 * Fills each row of the data list from an ItemBean, putting its number, value and date into the
 * row's three text views.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.obronor.PC7DMM.R;

// データリスト表示用アダプタ(R.layout.data_list の1行に ItemBean を表示する)
public class ListAdapter extends ArrayAdapter<ItemBean> {
	private final LayoutInflater inflater;

	public ListAdapter(Context context, List<ItemBean> list) {
		super(context, R.layout.data_list, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is; a new one is inflated only when none is given, with
		// attach false because the list adds the row itself.
		if (view == null) {
			view = inflater.inflate(R.layout.data_list, parent, false);
		}
		ItemBean item = getItem(position);
		((TextView) view.findViewById(R.id.noTextView)).setText(item.getNo());
		((TextView) view.findViewById(R.id.dataTextView)).setText(item.getData());
		((TextView) view.findViewById(R.id.timeTextView)).setText(item.getDate());
		return view;
	}
}
