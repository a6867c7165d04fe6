package com.talreRix.activity

/**
 * Asks the owning HomeActivity for another page, using its current page, search text and page
 * size.
 */
class LoadMoreRunnable(val outer:HomeActivity) :Runnable
{
    override fun run() {

        outer.loadProductsFor(false,outer.getCurrentPage(),true, outer.getSearchText(),false,outer.getPageSize())
    }

}
