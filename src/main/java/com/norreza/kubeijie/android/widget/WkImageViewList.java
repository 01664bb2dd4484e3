/*
 * Shows an editable grid of square image thumbnails in a RelativeLayout. Child 0 is the add
 * button, and each image is a FrameLayout whose id equals its child index, its position plus one.
 * Each frame holds an image view and a delete button that share that id, and the three lists
 * itemLayouts, images and deleteButtons are kept in the same order. The item size is derived from
 * the width on the first measure that yields a positive size; items and the add button are then
 * re-laid out. The add button always follows the last item and is hidden once maxCount items
 * exist.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.util.DensityUtil;

import java.util.ArrayList;

public class WkImageViewList extends RelativeLayout implements View.OnClickListener {
	private Context context;
	/**
	 * Decides whether new delete buttons start visible; only enterEditMode sets it.
	 */
	private boolean editable = false;
	private int columns = 3;
	private ArrayList<FrameLayout> itemLayouts;

	public interface OnImageListListener {
		void addImage(View v);

		void onImageClick(SquareWidthImageView v, int position);

		void onItemDelete(View v, String imgUrl, int position);
	}

	private ArrayList<SquareWidthImageView> images;

	/**
	 * The add button is hidden once the number of items reaches this value.
	 */
	private int maxCount = 5;
	private Button addButton;

	private ArrayList<Button> deleteButtons;

	private int addIconRes = 0;

	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	/**
	 * Stays 0 until onMeasure first computes a positive size; items laid out before then get 0 by
	 * 0 params.
	 */
	private int itemSize = 0;

	private int deleteMargin = 0;
	private OnImageListListener listener;
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != listener) {
				// The delete button's id equals its frame's child index, because the add button is
				// child 0. The second image's delete has id 2, getChildAt(2) is its frame, and the
				// reported position is 1.
				FrameLayout deleteParent = (FrameLayout) getChildAt(v.getId());
				listener.onItemDelete(v, (String) deleteParent.getTag(), v.getId() - 1);
			}
		}
	};
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != listener) {
				// The id passed here is the 1-based position, unlike onItemDelete's 0-based one.
				listener.onImageClick((SquareWidthImageView) v, v.getId());
			}
		}
	};

	public WkImageViewList(Context context) {
		this(context, null);
	}

	public WkImageViewList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WkImageViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Callers pass id = index + 1 so the frame's id matches its child index.
	 */
	private FrameLayout createItem(int id, int index) {
		FrameLayout item = new FrameLayout(context);
		item.setId(id);
		addView(item);
		addImageView(context, item, id);
		addDeleteButton(context, item, id);
		layoutItem(id, index, item);
		itemLayouts.add(item);
		return item;
	}

	private void layoutItem(int id, int i, FrameLayout item) {
		LayoutParams params = new LayoutParams(itemSize, itemSize);
		params.rightMargin = horizontalSpacing;
		if (i > 0) {
			int line = i / columns;
			// Items not in column 0 sit right of the previous id, and rows after the first sit
			// below the item one row up. With 3 columns, index 4 (id 5) goes right of id 4 and
			// below id 2.
			if (i % columns > 0) {
				params.addRule(RIGHT_OF, id - 1);
			}
			if (line > 0) {
				params.addRule(BELOW, id - columns);
				params.topMargin = verticalSpacing;
			}
		}
		item.setLayoutParams(params);
	}

	private void init(Context context) {
		this.context = context;
		deleteButtons = new ArrayList<Button>();
		itemLayouts = new ArrayList<FrameLayout>();
		images = new ArrayList<SquareWidthImageView>();
		// Must be set before createAddButton, which reads it.
		addIconRes = R.drawable.selector_add_photo;
		horizontalSpacing = DensityUtil.dpToPx(context, 5);
		verticalSpacing = DensityUtil.dpToPx(context, 5);
		deleteMargin = DensityUtil.dpToPx(context, 10);
		// Creates the 'add' button.
		createAddButton();
	}

	private void addImageView(Context context, FrameLayout parent, int id) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The image is inset from the top and right so the 20 dp delete button in that corner
		// overlaps its edge.
		params.topMargin = deleteMargin;
		params.rightMargin = deleteMargin;
		SquareWidthImageView img = new SquareWidthImageView(context);
		img.setClickable(true);
		img.setOnClickListener(imageClickListener);
		img.setId(id);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		parent.addView(img, 0, params);
		images.add(img);
	}

	private void updateDeleteButtons(boolean isShow) {
		if (isShow) {
			// getChildCount() - 1 is the number of images, since the add button is also a child.
			if (getChildCount() - 1 < maxCount) {
				addButton.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < deleteButtons.size(); i++) {
				deleteButtons.get(i).setVisibility(View.VISIBLE);
			}

		} else {
			addButton.setVisibility(View.GONE);
			for (int i = 0; i < deleteButtons.size(); i++) {
				// INVISIBLE keeps the buttons' space, while the add button is removed from layout
				// with GONE.
				deleteButtons.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void createAddButton() {
		addButton = new Button(context);
		// onClick recognizes the add button by this id.
		addButton.setId(2015);
		addButton.setBackgroundResource(addIconRes);
		addButton.setOnClickListener(this);
		addView(addButton);
	}

	private void addDeleteButton(Context context, FrameLayout parent, int id) {
		Button deleteButton = new Button(context);
		deleteButton.setBackgroundResource(R.drawable.delete);
		deleteButton.setId(id);
		deleteButton.setOnClickListener(deleteClickListener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 20),
				DensityUtil.dpToPx(context, 20), Gravity.RIGHT | Gravity.TOP);
		// Index 1 draws the delete button above the image at index 0.
		parent.addView(deleteButton, 1, params);
		if (editable) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.INVISIBLE);
		}

		deleteButtons.add(deleteButton);
	}

	private void layoutAddButton() {
		// count is the number of images; line and lineIndex give the next free slot. With 3
		// columns and 3 items the slot starts row 1 below id 3. With 4 items it goes below id 2
		// and right of id 4.
		int count = getChildCount() - 1;
		int line = count / columns;
		int lineIndex = count % columns;
		// Shrunk by deleteMargin to match the image area inside each frame; the extra top margin
		// aligns it the same way.
		LayoutParams addParams = new LayoutParams(itemSize - deleteMargin, itemSize - deleteMargin);
		if (lineIndex == 0 && line > 0) {
			addParams.addRule(BELOW, count);
			addParams.topMargin = verticalSpacing + deleteMargin;
		} else {
			if (line > 0) {
				addParams.addRule(BELOW, count - columns + 1);
				addParams.topMargin = verticalSpacing + deleteMargin;
			} else {
				addParams.topMargin = DensityUtil.dpToPx(context, 10);
			}
			addParams.addRule(RIGHT_OF, count);
		}

		addButton.setLayoutParams(addParams);

		// Visibility here depends only on the count, not on editable.
		if (count >= maxCount) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 进入编辑模式.
	 */
	public void enterEditMode() {
		editable = true;
		updateDeleteButtons(editable);
	}

	/**
	 * 添加图片.
	 */
	public void addItem(Bitmap bm, String url) {
		// Number of images before adding, so the new frame gets id count + 1 at position count.
		int count = getChildCount() - 1;
		FrameLayout item = createItem(count + 1, count);
		item.setTag(url);
		// Child 0 of the frame is the image, since addImageView inserts it at index 0.
		SquareWidthImageView img = (SquareWidthImageView) item.getChildAt(0);
		img.setImageBitmap(bm);
		layoutAddButton();
	}

	public void removeItem(int i) {
		// Removes the view.
		i++;
		removeViewAt(i);

		int size = itemLayouts.size();

		// The removed item is still in the lists at index i - 1, so list indices from i on are the
		// later items. Their ids drop by one to match their new child indices.
		for (int j = i; j < size; j++) {
			FrameLayout item = itemLayouts.get(j);
			int id = item.getId();
			item.setId(id - 1);
			SquareWidthImageView img = images.get(j);
			id = img.getId();
			img.setId(id - 1);
			Button delete = deleteButtons.get(j);
			id = delete.getId();
			delete.setId(id - 1);
		}
		// Recycles the removed image's bitmap; any failure, such as a drawable that is not a
		// BitmapDrawable, is ignored.
		try {
			SquareWidthImageView img = images.get(i - 1);
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) img.getDrawable());
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
		} catch (Exception e) {
		}
		// The three lists are trimmed at the same index to stay parallel.
		itemLayouts.remove(i - 1);
		images.remove(i - 1);
		deleteButtons.remove(i - 1);
		size = itemLayouts.size();
		// Every item is re-laid out from its new id, since RIGHT_OF and BELOW refer to ids that
		// just shifted.
		for (int j = 0; j < size; j++) {
			FrameLayout item = itemLayouts.get(j);
			int id = item.getId();
			layoutItem(id, id - 1, item);
		}

		layoutAddButton();
	}

	public int getItemHeight() {
		// Child 0 is the add button, so these two methods report its size.
		View view = getChildAt(0);
		return view.getHeight();
	}

	public int getItemWidth() {
		View view = getChildAt(0);
		return view.getWidth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2015:
			if (null != listener) {
				listener.addImage(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureSize = MeasureSpec.getSize(widthMeasureSpec);
		if (itemSize <= 0) {
			// For a 900 px width, 3 columns and 10 px spacing: 300 - 20 = 280 px per item.
			itemSize = measureSize / columns - horizontalSpacing * (columns - 1);
			if (itemSize > 0) {
				int size = itemLayouts.size();
				for (int j = 0; j < size; j++) {
					FrameLayout item = itemLayouts.get(j);
					int id = item.getId();
					layoutItem(id, id - 1, item);
				}
				layoutAddButton();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setImgUrls(ArrayList<String> imgUrls) {
		if (imgUrls != null) {
			int count = imgUrls.size();
			for (int i = 0; i < count; i++) {
				// Recomputed on each pass because every createItem adds a child.
				int index = getChildCount() - 1;
				FrameLayout item = createItem(index + 1, index);
				item.setTag(imgUrls.get(i));
				SquareWidthImageView img = (SquareWidthImageView) item.getChildAt(0);
				// The URL goes to the application's cache manager with loading1 as the
				// placeholder.
				WKApplication.cacheManager.loadImage(imgUrls.get(i), img, R.drawable.loading1);
			}
			layoutAddButton();
		}
	}

	public void setMaxPic(int maxPic) {
		// Takes effect at the next layoutAddButton call.
		maxCount = maxPic;
	}

	public void setOnWkImageViewListListener(OnImageListListener listener) {
		this.listener = listener;
	}

}
