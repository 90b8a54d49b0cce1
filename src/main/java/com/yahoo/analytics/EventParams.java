/*
 * Holds the three parameter groups of one event; both constructors give non-null page parameters,
 * while link views and click info may be null.
 */
package com.yahoo.analytics;

import org.json.JSONException;

final public class EventParams {

	public PageParams   pageParams = null;
	public LinkViewParams   linkViews;
	public ClickInfo         clickInfo;

	public EventParams() {
		pageParams = new PageParams();
		linkViews  = null;
		clickInfo  = null;
	}

	public EventParams(PageParams pp, LinkViewParams lv, ClickInfo ce) {
		if (pp != null)
			pageParams = pp;
		else
			pageParams = new PageParams();
		
		linkViews = lv;
		clickInfo = ce;
	}

	/**
	 * A JSONException at any step ends parsing but keeps fields already set, so bad pp JSON leaves
	 * the empty default PageParams.
	 */
	public static EventParams parse(String pp, String lv, String ci) {
		EventParams p = new EventParams();
		try {
			p.pageParams = PageParams.fromJson(pp);

			if (lv != null)
				p.linkViews = LinkViewParams.fromJson(lv);

			if (ci != null)
				p.clickInfo = ClickInfo.fromJson(ci);

		} catch (JSONException e) {

		}

		return p;
	}
}
