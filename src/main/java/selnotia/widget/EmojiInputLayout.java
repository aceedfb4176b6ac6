/*
 * Builds a vertical layout from R.layout.emoji_input_layout, fills its grid with the emoji
 * pictures through an inline adapter, and passes a tapped cell's title, wrapped in square
 * brackets, to the listener, while the emoji button toggles the grid between shown and gone. The
 * titles come from resources, and they share each index with emojiImgs, so cell i shows picture i
 * and yields title i. Both constructors run init, so the grid, the adapter and both click handlers
 * exist right after construction. setListener can be called at any time; a tap that comes before
 * it is dropped.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.ixoshop.R;

/**
 * Emoji keyboard: the button shows or hides a grid of the emoji pictures; a tap on one hands its
 * code ("[f000]") to the listener.
 */
public class EmojiInputLayout extends LinearLayout {

	/**
	 * Pictures in the order of R.array.emoji_titles: emojiImgs[i] shows the code emoji_titles[i].
	 */
	public static int[] emojiImgs = {
		R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,
		R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
		R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
		R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031,
		R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
		R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
		R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055,
		R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063,
		R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
		R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077, R.drawable.f078, R.drawable.f079,
		R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083, R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087,
		R.drawable.f088, R.drawable.f089, R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095,
		R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.f100, R.drawable.f101, R.drawable.f102, R.drawable.f103,
		R.drawable.f104, R.drawable.f105, R.drawable.f106
	};

	/**
	 * Filled once in init from R.array.emoji_titles; the adapter and the click handler both index
	 * it by grid position.
	 */
	String[] emojiTitles = null;
	GridView grid = null;
	/**
	 * Stays null until setListener is called, and the click handler checks it on each tap.
	 */
	EmojiInputLayoutListener mListener = null;

	public EmojiInputLayout(Context context) {
		super(context);
		init(context);
	}

	public EmojiInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The order matters: the layout is inflated before findViewById looks up the grid and the
	 * button, and the titles are loaded before the adapter is set, since the grid can ask for its
	 * count as soon as it has an adapter.
	 */
	void init(final Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.emoji_input_layout, this, true);
		emojiTitles = context.getResources().getStringArray(R.array.emoji_titles);
		grid = (GridView) findViewById(R.id.emoji_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Using the shorter array keeps both arrays inside their bounds; with 107 pictures
				// and 110 titles, the grid shows 107 cells and the last three titles are never
				// offered.
				return Math.min(emojiTitles.length, emojiImgs.length);
			}

			@Override
			public Object getItem(int position) {
				return emojiTitles[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A cell view handed back by the grid is reused and only its picture is replaced;
				// the cast assumes the root of R.layout.emoji_img is an ImageView.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.emoji_img, parent, false);
				}
				((ImageView) view).setImageResource(emojiImgs[position]);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// A title of "f000" reaches the listener as "[f000]".
					mListener.onEmojiSelected("[" + emojiTitles[position] + "]");
				}
			}
		});
		findViewById(R.id.emoji_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, INVISIBLE included, turns into VISIBLE, and
				// VISIBLE turns into GONE, so the grid gives up its space when hidden.
				grid.setVisibility(grid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void setListener(EmojiInputLayoutListener listener) {
		mListener = listener;
	}

	public interface EmojiInputLayoutListener {
		/** emojiCode is the code to put into the text, e.g. "[f000]". */
		public void onEmojiSelected(String emojiCode);
	}
}
