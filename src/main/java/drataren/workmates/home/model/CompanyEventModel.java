/*
 * Serializable flag for company event creation plus its create URL.
 */
package drataren.workmates.home.model;

import java.io.Serializable;

public class CompanyEventModel implements Serializable {
	public boolean canCreate;
	public String createUrl;
}
