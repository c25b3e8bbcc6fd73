/*
 * A feed filter made of a list of types, a list of scopes and a search string.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class FeedFilter {
	public List<String> types = new ArrayList<>();
	public List<String> scopes = new ArrayList<>();
	public String search;

	/**
	 * Copies the list references, not their contents. Afterwards this filter and other share the
	 * same lists, so a change through either one shows in both.
	 */
	public void updateSync(FeedFilter other){
		this.types = other.types;
		this.scopes = other.scopes;
		this.search = other.search;
	}

	/**
	 * True when search, types or scopes has a value. It returns false only when all three are
	 * empty.
	 */
	public boolean isFilter(){
		return !StringHelper.isEmpty(search)
				|| !CollectionHelper.isEmpty(types)
				|| !CollectionHelper.isEmpty(scopes);
	}
}
