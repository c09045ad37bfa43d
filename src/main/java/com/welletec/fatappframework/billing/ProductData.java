/*
 * Plain holder for one product's id, title, description and price strings.
 */
package com.welletec.fatappframework.billing;

import com.welletec.fatapptrunk.NativeUse;

@NativeUse
public class ProductData {
	public String mDescription;
	public String mId;
	public String mPrice;
	public String mTitle;
}
