package com.elnenix.infinite.entity;

import android.view.View;

/**
 * Lets an adapter pass a click on a button inside a row to its activity.
 */
public interface ListItemClickHelp {
	void onClick(View item, View widget, int position, int which);
}
