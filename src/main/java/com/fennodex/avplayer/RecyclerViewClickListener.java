/*
 * Single-method callback that receives a clicked view and an integer position.
 */
package com.fennodex.avplayer;

import android.view.View;

public interface RecyclerViewClickListener {
    public void onClick(View view, int position);
}
