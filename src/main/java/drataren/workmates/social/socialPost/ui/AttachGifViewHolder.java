/*
 * Binds the GIF attach button of the post composer to its model. The icon is tinted with the
 * highlight color while either of the two GIF highlight flags is set, and a click toggles the GIF
 * search panel.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachGifViewHolder {
  public AttachGifViewHolder(View imgAttachGif, final PostUIModel model) {
    AnvilHelper.mount(imgAttachGif, () -> {
      DSL.attr(new Anvil.AttrFunc<Boolean[]>() {
        @Override
        public void apply(View v, Boolean[] data, Boolean[] oldData) {
          TransformImage transformImage = ((TransformImage) v);
          // The icon is tinted when either flag is true. Null removes the tint.
          transformImage.setTransformColor(data[0] || data[1] ? model.iconHighlightColor : null);
        }
      }, model.isBtnGifHighLight());

      DSL.attr(new Anvil.AttrFunc<Integer>() {
        @Override
        public void apply(View v, Integer transfromColor, Integer oldTransformColor) {
          TransformImage transformImage = ((TransformImage) v);
          Integer highlightColor =
              model.isBtnGifHighLight()[0] || model.isBtnGifHighLight()[1] ? model.iconHighlightColor : null;
          transformImage.setTransformColor(highlightColor);
        }
      }, model.iconHighlightColor);

      DSL.onClick(v -> {
        model.visibleGifSearch = !model.visibleGifSearch;
        // Closing the panel also hides the keyboard, which AttachmentDataView shows for the
        // panel's search box when it opens.
        if (!model.visibleGifSearch) {
          UIHelper.hideKeyboard(imgAttachGif);
        }
      });
    });
  }
}
