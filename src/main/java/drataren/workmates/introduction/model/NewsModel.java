/*
 * A serializable news record whose public fields are set directly; it extends
 * DetectableChangeEntity from the recycler-view adapter change-detection helpers.
 */
package drataren.workmates.introduction.model;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One news article shown on the introduction.
 */
public class NewsModel extends DetectableChangeEntity implements Serializable {
    public String id;
    public String title;
    public String content;
    public String description;
    public Date date;
    public String link;
}
