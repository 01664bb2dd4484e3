/*
 * Reports an action type at a list position on one Review, or on a pair of Reviews.
 */
package com.norreza.kubeijie.android.listener;

import com.norreza.kubeijie.android.model.Review;

public interface OnItemActionListener {

    public void onItemAction(int position, int actionType, Review item);


    public void onItemActionPair(int position, int type, Review item, Review review);
    
    
    
}
