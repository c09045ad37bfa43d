/*
 * An AdController of type "null" whose content is always null; cloning defers to the superclass.
 */
package com.pelmevex.android.creative;

public class NullCreative extends AdController {
    public NullCreative(AdRequest request) {
        super(request, "null");
    }

    @Override
    public String getContent() {
        return null;
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
};
