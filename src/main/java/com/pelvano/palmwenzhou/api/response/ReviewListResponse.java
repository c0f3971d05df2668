/*
 * Supplies the item parser declared by ListResponseBase for Review entries. Each call creates a
 * new Review filled by its initFromJson. The constructor only defers to the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.Review;

import org.json.JSONException;
import org.json.JSONObject;

/**访问人数*/
public class ReviewListResponse extends ListResponseBase<Review> {

	public ReviewListResponse() {
		super();
	}

	@Override
	public Review parserArrayItem(JSONObject obj) throws JSONException {
		Review review = new Review();
		review.initFromJson(obj);
		return review;
	}
}
