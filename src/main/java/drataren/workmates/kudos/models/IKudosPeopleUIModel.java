/*
 * UI contract for searching people, quitting and giving kudos, with a searching flag.
 */
package drataren.workmates.kudos.models;

public interface IKudosPeopleUIModel {
    public void search(String text);
    public void quit();
    public void giveKudos();

    public boolean getSearching();
    public void setSearching(boolean value);
}
