/*
 * Pairs a SocialItem with a MessageModel so both can be passed on as one value. Both are set in
 * the constructor.
 */
package drataren.workmates.social.models;

import drataren.workmates.account.model.MessageModel;
import drataren.workmates.social.models.item.SocialItem;

public class ConfirmModel {
	public SocialItem socialItem;
	public MessageModel messageModel;

	public ConfirmModel(SocialItem socialItem, MessageModel messageModel) {
		this.socialItem = socialItem;
		this.messageModel = messageModel;
	}
}
