/*
 * Returns a new shopping-trolley presenter on every call: the EC presenter when EBContext.isEC()
 * is true, otherwise the YouZan presenter. Nothing is cached, so callers that need one shared
 * presenter must keep the instance they get.
 */
package com.alsavo.app.ebusiness.Factory;

import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyECPresenter;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyPresenter;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyYouZanPresenter;

public class DDEBFactory {

	public static ShoppingTrolleyPresenter getShoppingTrolleyPresenter() {
		ShoppingTrolleyPresenter mShoppingTrolleyPresenter;
		if (EBContext.isEC()) {
			mShoppingTrolleyPresenter = new ShoppingTrolleyECPresenter();
		} else {
			mShoppingTrolleyPresenter = new ShoppingTrolleyYouZanPresenter();
		}
		return mShoppingTrolleyPresenter;
	}
}
