/*
 * When run, it calls outer's loadProducts with outer's currentPage, searchText and pageSize.
 */
package com.talreRix.activity

class LoadMoreRunnable(val outer:HomeActivity) :Runnable
{
    override fun run() {

        outer.loadProducts(false,outer.currentPage,true, outer.searchText,false,outer.pageSize)
    }

}
