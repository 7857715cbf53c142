/*
 * A click listener for an adapter view. It forwards the clicked row's position to the
 * selectThisOne method of the SelectDevice given at construction.
 */
package com.dortarix;

import android.view.View;
import android.widget.AdapterView;

class OnItemClickListener implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private SelectDevice theList;

    OnItemClickListener(SelectDevice thisList){
        this.theList = thisList;
    }


    public void onItemClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id
    ) {
        theList.selectThisOne(position);
    }


}
