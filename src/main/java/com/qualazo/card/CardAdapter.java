/*
 * Holds the ImageCardItems shown by StackCardsView, with position 0 as the top card read by
 * getword and getid. Every change calls notifyDataSetChanged, which the stack's observer turns
 * into one rebuild; remove also shuts down the item's speech engine once no copy of the item is
 * left.
 */
package com.qualazo.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a StackCardsView, first item on top; every change tells the stack to rebuild.
 */
public class CardAdapter extends BaseAdapter {

	private List<ImageCardItem> mItems = new ArrayList<ImageCardItem>();

	public void appendItems(List<ImageCardItem> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/** A card gone from the stack (not only one copy of it) lets its speech engine go. */
	public void remove(int position) {
		// contains uses equals, so an item added twice keeps its engine while a copy remains; a
		// position out of range throws IndexOutOfBoundsException.
		ImageCardItem item = mItems.remove(position);
		if (!mItems.contains(item)) {
			item.mTextToSpeech.shutdown();
		}
		notifyDataSetChanged();
	}

	public List<ImageCardItem> getmItems() {
		return mItems;
	}

	/** The word of the top card. */
	public String getword() {
		// Throws IndexOutOfBoundsException when the list is empty, so callers need at least one
		// card.
		return mItems.get(0).getword();
	}

	/** The word id of the top card. */
	public int getid() {
		return mItems.get(0).getid();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift after a remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Building the view is left to the item; StackCardsView always passes a null convertView.
		return mItems.get(position).getView(convertView, parent);
	}
}
