/*
 * A mood a post can carry, with an image code and display text. Its feeling name doubles as the
 * entity id through getId and setId, so setFeeling and setId change the same value.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;

public class Feeling extends EntityBase<String> implements Serializable{
	private String feeling;
	private String imgCode;
	private String text;

	@Override
	public String getId() {
		return feeling;
	}
	@Override
	public void setId(String id) {
		this.feeling = id;
	}

	public Feeling(){};
	public Feeling(String feeling, String imgCode) {
		this.feeling = feeling;
		this.imgCode = imgCode;
	}

	public String getImg() {
		return imgCode;
	}

	public String getText() {
		return text;
	}

	public String getFeelingName() {
		return feeling;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public void setImgCode(String imgCode) {
		this.imgCode = imgCode;
	}

	/**
	 * Two feelings are equal when their names match under StringHelper.equals. Otherwise the check
	 * falls back to the inherited equals. Because && binds tighter than ||, a non-Feeling argument
	 * goes straight to super.equals.
	 */
	@Override
	public boolean equals(Object o) {
		Feeling item = o instanceof Feeling ? (Feeling) o : null;
		return item != null && StringHelper.equals(this.feeling, item.feeling) || super.equals(o);
	}

}
