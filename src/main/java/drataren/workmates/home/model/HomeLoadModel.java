/*
 * Loading flags, one per home section, updated by HomeStore.updateLoading.
 */
package drataren.workmates.home.model;

public class HomeLoadModel {
	public boolean post;
	public boolean kudos;
	public boolean event;
	public boolean announce;
	public boolean homeEvent;
}
