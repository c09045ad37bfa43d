/* Stand-in for the mediation host SDK's banner adapter base. */
package com.fyber.ads.banners.mediation;

import com.fyber.mediation.AbstractMediationAdapter;

public abstract class BannerAdapter<T extends AbstractMediationAdapter> {
}
