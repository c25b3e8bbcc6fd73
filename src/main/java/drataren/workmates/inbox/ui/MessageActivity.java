/*
 * Runs one conversation screen. Launch extras choose between an existing thread (nonzero thread
 * id) and a chat that does not exist yet (a list of member ids). A thread data view and a paging
 * message view subscribe to stores. Each MessageStore emission for this thread becomes _context,
 * which sends, syncs pages and searches. BehaviorSubjects for the search target, unread count,
 * thread id and pinned list carry values from handlers to subscribers. The compose bar builds a
 * pending _messageItem from a GIF, camera media or file attachments. Send either hands the item to
 * _context, or first creates the thread in the background and returns the item to the caller as
 * the activity result.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.ThreadHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.FavoriteMessageAction;
import drataren.workmates.inbox.action.LeaveThreadAction;
import drataren.workmates.inbox.action.LoadThreadAction;
import drataren.workmates.inbox.action.MuteThreadAction;
import drataren.workmates.inbox.action.PinThreadAction;
import drataren.workmates.inbox.action.ReadThreadAction;
import drataren.workmates.inbox.action.RemoveFavoriteThreadAction;
import drataren.workmates.inbox.action.StartMessageAction;
import drataren.workmates.inbox.action.UnarchiveThreadAction;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.business.MessageUISource;
import drataren.workmates.inbox.business.ThreadUISource;
import drataren.workmates.inbox.model.MatchedInfo;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.kotlin.channel.model.ChannelFileItem;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.share.dialog.AttachmentDialog;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.NetworkHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.helper.UrlHelper;
import drataren.workmates.kotlin.share.holder.AttachFileHolder;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ActionDialog;
import drataren.workmates.shared.ui.dialog.BottomOptionDialog;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.HeaderEventView;
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.timeline.ui.gallery.VideoActivity;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class MessageActivity extends ProcessActivity {

	/**
	 * Set to _showArchive when a conversation is archived from the options menu. Being static, its
	 * value outlives this activity instance.
	 */
	public static boolean isArchived = false;

	private String _userId;
	/**
	 * _showSegment and _showNotification keep the segmentation and deactivation warnings to a
	 * single showing. _checkReply stops the reply-permission request from repeating. _syncLatest
	 * limits syncLatestMessage to one call. _hasShowInternet keeps the forced offline message to a
	 * single showing.
	 */
	private boolean _showArchive, _isGroup, _isAdd, _archive, _showSegment, _showNotification, _hasShowInternet, _checkReply, _allowPin, _isOwnerThread, _isCreateChat, _syncLatest;
	/**
	 * _isSurvey starts true, so _checkSegmentation keeps the compose bar hidden until a thread
	 * model has arrived. _hasScrollIndex blocks re-scrolling to a search match once it has been
	 * reached.
	 */
	private boolean _isActive = true, _isSurvey = true, _isLeave = false, _hasScrollIndex = false;
	private MessageContext _context;
	private String _threadName;
	private View _actionView;
	private TransformImage _imgAttach, _imgGif;
	private EditText _edtMessage;
	private TextView _txtText, _txtSend, _txtNewMessage;
	private ViewGroup _newMessageView, _attachmentView, _imageCollectionView;
	private RecyclerView _recyclerView;
	private PagingDataView<MessageUIModel> _messageDataView;
	private HeaderEventView _eventView;
	private MessageAdapter _adapter;
	private ThreadUIModel _model;
	/**
	 * _messageItem is the pending GIF, media or attachment message, and null means plain text.
	 * _sendingItem comes from the launch intent and is sent once, when the first matching message
	 * context arrives.
	 */
	private MessageItem _messageItem, _sendingItem;
	private Disposable _disposable;
	private List<String> _segmentList, _memberIds;
	private String _messageId;
	private int _threadId;
	private PinMessageView _pinMessageView;
	private ImageView _imgCamera;
	private GiphySearchView _giphySearchView;
	private GiphyItemView _attachmentGiphyView;
	private final int PIN_MESSAGE_REQUEST_CODE = 998;
	private final int CLOSE_MESSAGE_REQUEST_CODE = 999;
	/**
	 * Item count captured at send time. In create-chat mode, onDataChanged compares the list size
	 * against it to find out when the sent message has arrived and been synchronized.
	 */
	private Integer _messageCount = null;

	/**
	 * Only written, when thread data arrives; nothing in this class subscribes to it.
	 */
	private final BehaviorSubject<Boolean> _surveySource = BehaviorSubject.create();
	private final BehaviorSubject<Integer> _unreadSource = BehaviorSubject.create();
	private final BehaviorSubject<Integer> _threadIdSource = BehaviorSubject.create();
	private final BehaviorSubject<List<MessageUIModel>> _pinSource = BehaviorSubject.create();
	/**
	 * Pair of (message id to locate, search text). It is seeded in onCreateContentView before the
	 * message view subscribes, so the UI source always receives a value.
	 */
	private final BehaviorSubject<Pair<String, String>> _searchSource = BehaviorSubject.create();
	private DataView<ThreadUIModel> _threadDataView;

	@Override
	protected void attachedLifeCycle(DatabindLifeCycle builder) {
		super.attachedLifeCycle(builder);
		builder.addOnPause(() -> {
			// The field is nulled after disposal so the next resume starts from a clean state.
			if (this._disposable != null) {
				this._disposable.dispose();
			}
			this._disposable = null;
		});
		builder.addOnResume(() -> {
			if(this._context != null  && !_syncLatest) {
				_syncLatest = true;
				this._context.syncLatestMessage();
			}

			EmployeeStore store = StoreFactory.INSTANCE.getStore(EmployeeStore.class);
			// A new chat has thread id 0, so it skips segmentation until a thread exists.
			if (store != null && this._threadId != 0) {
				this._disposable = ShareHelper.INSTANCE.obsStore(store.obsState(), e -> {
					// A null state clears the list. _checkSegmentation only warns while the list
					// is non-null, so null means no restriction.
					this._segmentList = e == null ? null : e.getSegmentation().getInbox();
					this._checkSegmentation();
				});
			}
		});
		builder.addOnActivityResult((requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data));
	}

	/**
	 * Only results equal to -1 (Activity.RESULT_OK) are handled. The close code finishes this
	 * screen. The pin code jumps to the chosen pinned message. The data request code turns chosen
	 * channel files into pending attachments.
	 */
	private void onActivityResult(Object requestCode, Object resultCode, Intent data) {
		if (resultCode.equals(-1)) {
			if (requestCode.equals(CLOSE_MESSAGE_REQUEST_CODE))
				finish();
			else if (requestCode.equals(PIN_MESSAGE_REQUEST_CODE)) {
				String messageId = data.getStringExtra("messageId");
				// Resetting this lets the adapter's data-changed callback scroll to the new
				// target.
				this._hasScrollIndex = false;
				// The search text is null, so only the message id is targeted.
				this._searchSource.onNext(new Pair<>(messageId, null));
				this._context.syncSearchMessage(messageId);
			} else if (requestCode.equals(ActivityHelper.INSTANCE.requestData())) {
				Serializable param = data.getSerializableExtra(ActivityHelper.INSTANCE.dataParams());
				DataParams params = null;
				if (param instanceof DataParams) {
					params = (DataParams) param;
				}
				// An extra that is missing or of another type is ignored.
				if (params == null) return;
				if (params.getType() == DataParamType.CHANNEL_FILE) {
					ArrayList<ChannelFileItem> channelFileItems = params.getChannelFiles();
					if (!drataren.android.utils.helper.CollectionHelper.isEmpty(channelFileItems)) {
						List<SelectFileInfo> selectFileInfos = new ArrayList<>();
						for (ChannelFileItem item : channelFileItems) {
							SelectFileInfo info = new SelectFileInfo();
							info.extension = ShareHelper.INSTANCE.getFileExtension(item.getName());
							// The file size is cast to long to fit SelectFileInfo.sizeInBytes.
							info.sizeInBytes = (long) item.getSizeInBytes();
							info.resourceId = item.getResourceId();
							info.type = item.getResourceType();
							info.name = item.getName();
							selectFileInfos.add(info);
						}
						// If any single file is too large, the whole selection is dropped.
						if (this._checkAttachFileSize(selectFileInfos)) {
							this._addAttachmentViews(selectFileInfos);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreateContentView(Bundle savedInstanceState) {
		super.onCreateContentView(savedInstanceState);
		this.setContentView(R.layout.message_activity);

		this._userId = AuthenticationStore.getUserId();
		this._threadId = this.getIntent().getIntExtra("$threadId", 0);
		this._messageId = this.getIntent().getStringExtra("$messageId");
		String searchId = this.getIntent().getStringExtra("$search");
		this._isAdd = this.getIntent().getBooleanExtra("$isAdd", false);
		this._archive = this.getIntent().getBooleanExtra("$archive", false);
		this._memberIds = this.getIntent().getStringArrayListExtra("memberIds");
		this._showArchive = this.getIntent().getBooleanExtra("$showArchive", true);
		this._isCreateChat = this.getIntent().getBooleanExtra("isCreateChat", false);
		Serializable message = this.getIntent().getSerializableExtra("sendingItem");
		Serializable info = this.getIntent().getSerializableExtra("$matchInfo");

		if (message instanceof MessageItem) {
			this._sendingItem = ((MessageItem) message);
		}

		MessageItem matchedInfo = null;
		if (info instanceof MatchedInfo) {
			MatchedInfo item = (MatchedInfo) info;
			// The search hit becomes a MessageItem that carries its id, so StartMessageAction can
			// load around it.
			matchedInfo = new MessageItem(item.content, item.sortingDate, item.sentBy, null);
			matchedInfo.id = item.id;
			this._searchSource.onNext(new Pair<>(item.id, searchId));
		} else {
			// Seeded with (null, null) so the combined message source has a value to start from.
			this._searchSource.onNext(new Pair<>(null, null));
		}

		this._initView();
		this._initDataView();
		// In create-chat mode the header action becomes a close button, and _onExecuteAction
		// returns RESULT_OK right away.
		if (this._isCreateChat) {
			_eventView.showExecuteAction(true);
			_eventView.setActionIcon(R.drawable.ic_close);
		}
		if (_threadId != 0) {
			// Member ids are dropped for an existing thread. That makes the People subscription
			// produce no source, and the send path uses _context instead.
			this._memberIds = null;
			this._threadIdSource.onNext(this._threadId);
			new ReadThreadAction(this._threadId).start();
			FCMService.clearNotifications(this, this._threadId);
			new StartMessageAction(this._threadId, matchedInfo).start();
			new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.viewConversationDetail()).start();
		} else {
			_eventView.setAlphaTitle(0.5f);
			_eventView.setTitle(getString(R.string.No_Subject));
			// For a one-person draft the subtitle, shown at the larger size, holds that person's
			// name and the title is hidden.
			if (_memberIds != null && _memberIds.size() == 1) {
				_eventView.setSubTitleSize(16);
				_eventView.showTitle(false);
			}

		}
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers() {
		return new SubscriptionInfo[]{
				this._threadDataView,
				this._messageDataView,
				new SubscriptionInfo<List<People>>() {
					@Override
					protected Observable<List<People>> createDataSource() {
						TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
						// Without member ids (an existing thread, or no draft members) no people
						// source is created.
						if (tempPeopleStore == null || MessageActivity.this._memberIds == null)
							return null;
						// Each temp-people emission is mapped to the resolved draft members in id
						// order. Ids that PeopleHelper cannot resolve are skipped.
						return tempPeopleStore.obsTempPeople.map(m -> {
							List<String> ids = MessageActivity.this._memberIds;
							List<People> items = new ArrayList();
							if (!CollectionHelper.isEmpty(ids)) {
								for (String id : ids) {
									People item = PeopleHelper.getPeople(m, id);
									if (item != null) items.add(item);
								}
							}
							return items;
						});
					}

					@Override
					protected void onDataChanging(List<People> data) {
						// An empty result leaves the subtitle as it is.
						if (!CollectionHelper.isEmpty(data)) {
							MessageActivity.this._eventView.setSubTitle(MessageActivity.this._getPeopleName(data));
						}
					}
				},
				new SubscriptionInfo<Integer>() {

					@Override
					protected Observable<Integer> createDataSource() {
						return MessageActivity.this._unreadSource.asObservable();
					}

					@Override
					protected void onDataChanging(Integer data) {
						// A null count is treated as zero, which hides the badge. A count of 3,
						// for example, shows the badge with the notify-number text for 3.
						int unreadCount = data != null ? data : 0;
						ShareHelper.INSTANCE.visibleView(MessageActivity.this._newMessageView, unreadCount > 0);
						MessageActivity.this._txtNewMessage.setText(ShareHelper.INSTANCE.getNotifyNumberText(unreadCount));
					}
				},
				new DataView<ExtraSettingModel>() {
					@Override
					protected ActionBase onSyncData() {
						return new GetSettingsAction();
					}

					@Override
					protected Observable<ExtraSettingModel> createDataSource() {
						return SettingStore.instance.obsExtraSetting;
					}

					@Override
					protected void onDataChanging(ExtraSettingModel data) {
						// The GIF button is visible only when every link down to isGiphyEnabled is
						// non-null and the flag is true.
						boolean visible = data != null && data.tenant != null && data.tenant.administratorSettings != null &&
								data.tenant.administratorSettings.isGiphyEnabled;
						UIHelper.setVisibility(MessageActivity.this._imgGif, visible);
					}
				},
				new SubscriptionInfo<ActionEvent>() {

					@Override
					protected Observable<ActionEvent> createDataSource() {
						return ActionEvent.actionLifecycle;
					}

					@Override
					protected void onDataChanging(ActionEvent data) {
						// Watches LoadThreadAction lifecycle events. If the event is for this
						// thread, the screen was opened with a message id, and the app is offline,
						// the offline message is forced once.
						if (data != null && data.action instanceof LoadThreadAction) {
							LoadThreadAction action = (LoadThreadAction) data.action;

							if (!MessageActivity.this._hasShowInternet) {
								if (action.getThreadId() == MessageActivity.this._threadId && !StringHelper.isEmpty(MessageActivity.this._messageId)) {
									if (ApplicationState.isOffline()) {
										MessageActivity.this._hasShowInternet = true;
										NetworkMessageHelper.forceShowOfflineMesasge();
									}
								}
							}
						}
					}
				},
				new SubscriptionInfo<List<MessageUIModel>>() {
					@Override
					protected Observable<List<MessageUIModel>> createDataSource() {
						return MessageActivity.this._pinSource.asObservable();
					}

					@Override
					protected void onDataChanging(List<MessageUIModel> data) {
						// The list arrives already sorted by the message data source.
						MessageActivity.this._pinMessageView.bindData(data);
					}
				}
		};
	}

	/**
	 * Finds all views and connects header, compose bar, pin bar and GIF listeners. It must run
	 * before _initDataView, which uses _recyclerView.
	 */
	private void _initView() {
		int colorPrimaryDark = this.getResources().getColor(R.color.colorPrimaryDark);
		this._eventView = this.findViewById(R.id.eventView);
		this._eventView.showTitleIcon(false);
		this._eventView.setImageColor(colorPrimaryDark);

		this._txtSend = this.findViewById(R.id.txtSend);
		this._edtMessage = this.findViewById(R.id.edtMessage);
		this._imgGif = this.findViewById(R.id.imgGif);
		this._txtText = this.findViewById(R.id.txtText);
		this._imgAttach = this.findViewById(R.id.imgAttach);
		this._imgCamera = this.findViewById(R.id.imgCamera);
		this._actionView = this.findViewById(R.id.actionView);
		this._recyclerView = this.findViewById(R.id.recyclerView);
		this._txtNewMessage = this.findViewById(R.id.txtNewMessage);
		this._pinMessageView = this.findViewById(R.id.pinMessageView);
		this._newMessageView = this.findViewById(R.id.newMessageView);
		this._attachmentView = this.findViewById(R.id.attachmentView);
		this._giphySearchView = this.findViewById(R.id.giphySearchView);
		this._imageCollectionView = this.findViewById(R.id.imageCollectionView);
		this._attachmentGiphyView = this.findViewById(R.id.attachmentGiphyView);
		this._pinMessageView.updateUI(true);
		this._eventView.showExecuteAction(false);
		this._attachmentGiphyView.setRemovable(true);

		this._eventView.setBackAction(this._onBackAction);
		this._eventView.setHeaderAction(this._onHeaderAction);
		this._eventView.setExecuteAction(this._onExecuteAction);
		// Files picked in the dialog pass the same size check as channel files before they become
		// attachment views.
		this._imgAttach.setOnClickListener(v -> {
			AttachmentDialog dialog = new AttachmentDialog(this);
			dialog.setSelectFileAction(fileInfos -> {
				ArrayList<SelectFileInfo> items = new ArrayList<>(fileInfos);
				if (_checkAttachFileSize(items)) {
					_addAttachmentViews(items);
				}
			});
			dialog.show();
		});
		this._txtText.setOnClickListener(this._onTextClick);
		this._txtSend.setOnClickListener(this._onSendClick);
		this._imgGif.setOnClickListener(_onImageGifClick);
		// Jumps to the newest messages and clears the search, so the list no longer anchors on a
		// matched message.
		this._newMessageView.setOnClickListener(v -> {
			if (this._context != null) {
				this._messageDataView.setScrollType(PagingDataView.ScrollType.LAST);
				this._messageDataView.scrollToEnd();
				this._context.clearSearch(true);
			}
		});
		// A tapped pin works like a result from the pin detail screen: the scroll flag is reset,
		// the context syncs around the message and it becomes the search target.
		this._pinMessageView.setMessageAction((item) -> {
			if (this._context != null && item != null) {
				this._hasScrollIndex = false;
				this._context.syncSearchMessage(item.item.id);
				this._searchSource.onNext(new Pair<>(item.item.id, null));
			}
		});
		this._pinMessageView.setMoreAction(threadId -> {
			if (threadId != null) {
				// Its OK result returns with PIN_MESSAGE_REQUEST_CODE and is handled in
				// onActivityResult.
				PinDetailActivity.startActivityResult(this, threadId, this._allowPin, PIN_MESSAGE_REQUEST_CODE);
			}
		});
		this._imgCamera.setOnClickListener(_onImageCameraClick);
		this._giphySearchView.setOnItemClickListener(_onGifItemClick);
		this._edtMessage.addTextChangedListener(_onMessageChangedListener);

		// Removing the GIF preview also drops the pending GIF message, so send falls back to the
		// text alone.
		this._attachmentGiphyView.setItemRemoveListener((s, e) -> {
			this._attachmentGiphyView.bindData((GifData.GifImageData) null);
			ShareHelper.INSTANCE.visibleView(this._attachmentGiphyView, false);
			this._messageItem = null;
			this._enableSend();
		});

		// Turning off change animations makes items that update in place, such as a message
		// changing sync state, redraw without the change animation.
		RecyclerView.ItemAnimator itemAnimator = this._recyclerView.getItemAnimator();
		if( itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
		}
	}

	/**
	 * Only the send text colour changes; _onSendClick makes its own empty check. The attach button
	 * stays enabled while fewer than five attachment views exist: at 4 it is enabled, at 5 it is
	 * disabled.
	 */
	private void _enableSend() {
		boolean enableSend = !StringHelper.isEmpty(this._edtMessage.getText()) || this._messageItem != null;
		ShareHelper.INSTANCE.enableView(this._imgAttach, this._attachmentView.getChildCount() < 5);
		this._txtSend.setTextColor(ShareHelper.INSTANCE.getColor(this, enableSend ? R.color.colorPrimary : R.color.text_second_color));
	}

	/**
	 * Builds the adapter, the paging message view and the thread data view, and connects the
	 * adapter's scroll, favourite and pin callbacks to them.
	 */
	private void _initDataView() {
		this._adapter = new MessageAdapter(this, AuthenticationStore.getUserId()) {
			@Override
			protected void onCreateViewHolderEvent(MessageItemViewHolder holder) {
				holder.setOnItemClickListener(MessageActivity.this._onItemClickListener);
			}
		};

		// All three paging actions return null. Loading older or further pages goes through
		// setScrollAction and the context instead.
		this._messageDataView = new PagingDataView<MessageUIModel>(this._recyclerView, this._adapter) {
			private final MessageUISource uiSource = new MessageUISource();

			@Override
			protected Observable<Collection<MessageUIModel>> createDataSource() {
				MessageStore messageStore = drataren.android.redux.stores.StoreFactory.get(MessageStore.class);
				// Only contexts for this thread id pass; any other context yields an empty stream.
				// On each matching emission _context is replaced. _sendingItem is cleared before
				// its background send, so a later emission cannot send it again.
				return messageStore.obsMessageChanged.flatMap(messageContext -> {
					if (messageContext != null && messageContext.getThreadId() == MessageActivity.this._threadId) {
						MessageActivity.this._context = messageContext;
						if (MessageActivity.this._sendingItem != null) {
							MessageItem sendingItem = _sendingItem;
							MessageActivity.this._sendingItem = null;
							ThreadHelper.INSTANCE.runBackground(() -> {
								MessageActivity.this._context.sendMessage(sendingItem);
							});
						}

						// The UI source combines the context with the search pair and yields
						// (messages, pinned messages). The unread count is pushed on every
						// emission.
						return this.uiSource.dataSource(MessageActivity.this._context, MessageActivity.this._searchSource.asObservable()).map(p -> {
							MessageActivity.this._unreadSource.onNext(MessageActivity.this._context.getUnreadItemCount());
							return p;
						}).map(r -> {
							List<MessageUIModel> pinnedMessages = r.second;
							// Synchronized pins come before unsynchronized ones. Within each
							// group, the newest pinnedAt comes first. For example, synced A pinned
							// at 10:00, synced B at 11:00 and unsynced C sort as B, A, C.
							pinnedMessages.sort((m1, m2) -> {
								MessageItem item1 = m1.item;
								MessageItem item2 = m2.item;
								if (!item1.isSynchronized() && item2.isSynchronized()) {
									return 1;
								} else {
									return item1.isSynchronized() && !item2.isSynchronized() ? -1 : DateTimeHelper.compareDate(item2.pinnedAt, item1.pinnedAt);
								}
							});

							// The same list sorted in place is published, and only the message
							// list goes on to the adapter.
							MessageActivity.this._pinSource.onNext(r.second);
							return r.first;
						});
					}
					return Observable.empty();
				});
			}

			@Override
			protected ActionBase onPreviousAction() {
				return null;
			}

			@Override
			protected ActionBase onSyncData() {
				return null;
			}

			@Override
			protected ActionBase onNextAction() {
				return null;
			}

			@Override
			protected void onDataChanging(Collection<MessageUIModel> data) {
				super.onDataChanging(data);
				if(data == null || StringHelper.isEmpty(MessageActivity.this._messageId)) return;

				if(!MessageActivity.this._hasShowInternet && ApplicationState.isOffline()) {
					boolean hasMessage = false;
					for (MessageUIModel model : data) {
						if (StringHelper.equals(model.item.id, MessageActivity.this._messageId)) {
							hasMessage = true;
							break;
						}
					}
					if (!hasMessage) {
						MessageActivity.this._hasShowInternet = true;
						NetworkMessageHelper.forceShowOfflineMesasge();
					}
				}
			}

			@Override
			protected void onDataChanged(Collection<MessageUIModel> data) {
				super.onDataChanged(data);
				if (CollectionHelper.isEmpty(data)) return;
				ScrollType scrollType = this.getScrollType();
				if (scrollType == ScrollType.LAST) {
					this.scrollToEnd();
				} else if (scrollType == ScrollType.FIRST) {
					this.scrollToTop();
				}

				if(MessageActivity.this._isCreateChat && MessageActivity.this._messageCount != null && data instanceof List) {
					// The cast is covered by the instanceof List check, and data is known not to
					// be empty here.
					MessageUIModel lastMessage = ((List<MessageUIModel>)data).get(data.size() - 1);
					if(MessageActivity.this._messageCount < data.size() && lastMessage != null && lastMessage.item.isSynchronized()) {
						MessageActivity.this._closeChat(null);
						MessageActivity.this.finish();
					}
				}
			}
		};

		// Opens scrolled to the newest message.
		this._messageDataView.setScrollType(PagingDataView.ScrollType.LAST);
		// When a search target exists, auto-scroll stops and the first item whose id equals its
		// matchedId is scrolled to once. A match at index 7, for example, calls
		// scrollToPosition(7) and then sets _hasScrollIndex, so later data changes do not pull the
		// list back.
		this._adapter.setDataChangedAction(data -> {
			if (this._hasScrollIndex) return;
			Pair<String, String> search = MessageActivity.this._searchSource.getValue();
			if (search != null && search.first != null) {
				this._messageDataView.setScrollType(PagingDataView.ScrollType.NONE);
				boolean found = false;
				int index = -1;
				for (MessageUIModel uiModel : data) {
					index++;
					if (StringHelper.equals(uiModel.item.id, uiModel.matchedId)) {
						found = true;
						break;
					}
				}
				if (found && index > -1) {
					this._hasScrollIndex = true;
					this._messageDataView.scrollToPosition(index);
				}
			}
		});

		// Reaching the top loads older messages, and reaching the bottom loads the next page of
		// search results.
		this._messageDataView.setScrollAction(scrollType -> {
			if (this._context == null) return;
			if (scrollType == PagingDataView.ScrollType.FIRST) {
				this._context.syncPreviousMessage();
			}
			if (scrollType == PagingDataView.ScrollType.LAST) {
				this._context.syncNextSearchMessage();
			}
		});

		// Unfavouriting starts RemoveFavoriteThreadAction first and then FavoriteMessageAction
		// with false. Favouriting sends only the latter, with true.
		this._adapter.setFavoriteAction(model -> {
			if (model != null && model.item != null) {
				boolean isFavorite = model.item.isFavorited;
				boolean willBeFavorite = !isFavorite;
				if (isFavorite) {
					new RemoveFavoriteThreadAction(model.threadId, model.item.id).start();
				}
				new FavoriteMessageAction(model.threadId, model.item, willBeFavorite).start();
			}
		});

		this._adapter.setPinAction(model -> {
			if (model != null) {
				List<MessageUIModel> pinnedMessages = MessageActivity.this._pinSource.getValue();
				if (!model.item.isPinned) {
					// With three or more messages already pinned (size > 2), the user must confirm
					// that the new pin replaces the oldest.
					if (pinnedMessages != null && pinnedMessages.size() > 2) {
						ConfirmDialog dialog = new ConfirmDialog(this);
						dialog.setText(this.getString(R.string.the_new_pin_will_replace_oldest_message));
						dialog.setCancelText(this.getString(R.string.take_me_back));
						dialog.setActionText(this.getString(R.string.pin));
						dialog.setConfirmAction(() -> {
							dialog.dismiss();
							InboxHelper.pinMessage(model, true);
						});
						dialog.show();
					} else {
						InboxHelper.pinMessage(model, true);
					}
				} else {
					// Unpinning the current search target clears the target id but keeps the
					// search text.
					Pair<String, String> search = MessageActivity.this._searchSource.getValue();
					if (search != null && StringHelper.equals(search.first, model.item.id)) {
						MessageActivity.this._searchSource.onNext(new Pair<>(null, search.second));
					}
					InboxHelper.pinMessage(model, false);
				}
			}
		});

		RecyclerView.LayoutManager layoutManager = this._recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			((LinearLayoutManager) layoutManager).setStackFromEnd(true);
		}

		// Syncs with LoadThreadAction for the current id and _isAdd, and follows whatever id
		// _threadIdSource last emitted. Each model updates the cached flags, re-runs the
		// notification and segmentation checks, and updates the header.
		this._threadDataView = new DataView<ThreadUIModel>() {
			private final ThreadUISource _uiSource = new ThreadUISource();

			@Override
			protected ActionBase onSyncData() {
				return new LoadThreadAction(MessageActivity.this._threadId, MessageActivity.this._isAdd);
			}

			@Override
			protected Observable<ThreadUIModel> createDataSource() {
				return MessageActivity.this._threadIdSource.flatMap(threadId -> {
					if (threadId != null) {
						return this._uiSource.obsThreadById(threadId);
					}
					return null;
				});
			}

			@Override
			protected void onDataChanging(ThreadUIModel threadModel) {
				// The model is stored even when null, so _onExecuteAction can bail out on a
				// missing thread.
				MessageActivity.this._model = threadModel;
				if (threadModel == null) return;

				MessageActivity.this._isLeave = threadModel.isLeave;
				MessageActivity.this._isSurvey = threadModel.isSurvey;
				MessageActivity.this._isActive = threadModel.item.active;
				MessageActivity.this._threadName = threadModel.item.name;
				MessageActivity.this._archive = threadModel.item.archived;
				MessageActivity.this._isGroup = InboxHelper.isGroupThread(threadModel.item);

				String sessionId = AuthenticationStore.getUserId();
				boolean isTempName = StringHelper.isEmpty(MessageActivity.this._threadName);
				List<People> members = InboxHelper.getRealMembers(threadModel.item.members, threadModel.employees, sessionId);

				MessageActivity.this._isOwnerThread = StringHelper.equals(threadModel.item.createdBy, MessageActivity.this._userId);
				// Pinning is allowed for the thread's creator, or for anyone in a one-to-one
				// thread.
				MessageActivity.this._allowPin = MessageActivity.this._isOwnerThread || InboxHelper.isOneToOneThread(threadModel.item);
				MessageActivity.this._showNotification(members);
				MessageActivity.this._checkSegmentation();
				MessageActivity.this._eventView.showTitle(MessageActivity.this._isGroup);
				MessageActivity.this._surveySource.onNext(MessageActivity.this._isSurvey);
				MessageActivity.this._adapter.setAllowPin(MessageActivity.this._allowPin);
				// The options button appears only once a thread model has loaded.
				MessageActivity.this._eventView.showExecuteAction(true);
				if (!MessageActivity.this._isGroup) {
					MessageActivity.this._eventView.setSubTitleSize(16);
				}
				MessageActivity.this._eventView.setAlphaTitle(isTempName ? 0.5f : 1f);
				MessageActivity.this._eventView.setSubTitle(MessageActivity.this._getPeopleName(members));
				MessageActivity.this._eventView.setTitle(isTempName ? MessageActivity.this.getString(R.string.No_Subject) : MessageActivity.this._threadName);
				// The title icon is shown for threads that are not surveys, not left and not in
				// create-chat mode.
				MessageActivity.this._eventView.showTitleIcon(!MessageActivity.this._isSurvey && !MessageActivity.this._isLeave && !_isCreateChat);
			}
		};
	}

	/**
	 * RESULT_OK is returned only for an existing thread. A draft closes without a result.
	 */
	private final Action0 _onBackAction = () -> {
		if (this._context != null) {
			this._context.exit();
		}
		if (this._threadId != 0) {
			this.setResult(RESULT_OK, new Intent());
		}
		this.finish();
	};

	private final Action0 _onHeaderAction = () -> {
		// Only group threads that are not surveys, not left and not in create-chat mode open
		// thread details. A close result from that screen finishes this one through
		// onActivityResult.
		if (!this._isSurvey && !this._isLeave && this._isGroup && !this._isCreateChat) {
			ThreadActivity.startActivity(this, this._threadId, this._threadName, this._isOwnerThread, CLOSE_MESSAGE_REQUEST_CODE);
		}
	};

	/**
	 * In create-chat mode the button just closes the screen. Otherwise it opens a bottom sheet
	 * with these options: leave (groups the user did not create and has not left), pin or unpin
	 * (non-archived threads), mute or unmute, archive or unarchive, and delete. The muted and
	 * pinned states are read once when the sheet opens.
	 */
	private final Action0 _onExecuteAction = () -> {
		if(_isCreateChat) {
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		if (this._model == null || this._model.item == null) return;
		boolean isMuted = this._model.item.muted;
		Context context = this;
		// A thread counts as pinned exactly when pinnedAt is non-null.
		boolean isPinned = this._model.item.pinnedAt != null;
		BottomOptionDialog dialog = new BottomOptionDialog(this, R.layout.bottom_select_option_dialog);

		if (!this._isLeave && this._model != null && InboxHelper.isGroupThread(this._model.item) && !this._isOwnerThread) {
			dialog.setMidOption(0, getString(R.string.leave), v -> {
				ConfirmDialog confirmDialog = new ConfirmDialog(context);
				confirmDialog.setText(String.format(ShareHelper.INSTANCE.getString(context, R.string.this_action_will_remove_you_from_the_group_chat)));
				confirmDialog.setActionText(ShareHelper.INSTANCE.getString(context, R.string.leave));
				confirmDialog.setConfirmAction(() -> {
					new LeaveThreadAction(this._threadId, this._userId).start();
					// The screen finishes as soon as the leave action starts, without waiting for
					// it to complete.
					MessageActivity.this.finish();
				});
				dialog.dismiss();
				confirmDialog.show();
			});
		}

		if (!this._archive) {
			int textResId = isPinned ? R.string.unpin : R.string.pin;
			dialog.setPrevOption(0, getString(textResId), v -> {
				new PinThreadAction(this._model.item.id, !isPinned).start();
				dialog.dismiss();
			});
		}
		int textResId = isMuted ? R.string.Unmute : R.string.mute;
		dialog.setPrevOption(1, getString(textResId), v -> {
			new MuteThreadAction(this._model.item.id, !isMuted).start();
			dialog.dismiss();
		});
		int archiveTextResId = this._archive ? R.string.Unarchive : R.string.Archive;
		dialog.setOption(0, getString(archiveTextResId), v -> {
			// Unarchiving keeps the screen open with a notice, while archiving closes it.
			if (MessageActivity.this._archive) {
				dialog.dismiss();
				new UnarchiveThreadAction(this._threadId).start();
				SnackBarMessage.showNotification(getString(R.string.Conversation_unarchived));
			} else {
				isArchived = MessageActivity.this._showArchive;
				new ArchiveThreadAction(this._threadId).start();
				dialog.dismiss();
				MessageActivity.this.finish();
			}

		});
		dialog.setOption(1, getString(R.string.delete), v -> {
			ActionDialog actionDialog = new ActionDialog(MessageActivity.this);
			actionDialog.setText(getString(R.string.Are_you_sure_you_want_to_delete_this_conversation), getString(R.string.delete), getString(R.string.take_me_back));
			actionDialog.setExecuteAction(() -> {
				new DeleteThreadAction(this._threadId).start();
				MessageActivity.this.finish();
			});
			dialog.dismiss();
			actionDialog.show();
		});

		int textColor = ShareHelper.INSTANCE.getColor(context, R.color.errorBackground);
		// Index 1 of the main options is delete, which gets the error colour.
		dialog.setOptionColor(1, textColor);
		dialog.show();
	};

	/**
	 * Only afterTextChanged acts, refreshing the send colour after each edit.
	 */
	private final TextWatcher _onMessageChangedListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			_enableSend();
		}
	};

	private final View.OnClickListener _onImageGifClick = v -> this._toggleGiphySearch();

	/**
	 * Does nothing with no text and no pending item. With a context, the pending item takes the
	 * typed text as content and the user as sender; otherwise a plain text message is built. For a
	 * draft with members, a thread is created in the background first, and the message goes back
	 * to the caller instead of being sent here.
	 */
	private final View.OnClickListener _onSendClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String message = MessageActivity.this._edtMessage.getText().toString();
			if (MessageActivity.this._messageItem == null && StringHelper.isEmpty(message))
				return;
			// Captured before sending so onDataChanged can detect the new message in create-chat
			// mode.
			_messageCount = MessageActivity.this._messageDataView.getItemCount();
			if(MessageActivity.this._context != null) {
				MessageItem messageItem;
				if (MessageActivity.this._messageItem != null) {
					messageItem = MessageActivity.this._messageItem;
					messageItem.content = message;
					messageItem.sentBy = new Member(MessageActivity.this._userId);
				} else {
					messageItem = MessageHelper.getMessage(MessageActivity.this._userId, message);
				}
				MessageActivity.this._context.sendMessage(messageItem);
				MessageActivity.this._finishSendMessage();
			} else if(MessageActivity.this._threadId == 0 && MessageActivity.this._memberIds != null) {
				// Returns while the offline message is showing, so no thread is created offline.
				if(NetworkMessageHelper.isShowOffline()) return;
				UIHelper.showProgress(MessageActivity.this);
				ThreadHelper.INSTANCE.runBackground(() -> {
					ThreadModel model = new ThreadModel();
					model.name = "";
					model.content = "";
					model.members = new ArrayList<>(MessageActivity.this._memberIds);
					// Adds the current user to the members if missing, without duplicating them.
					if(!model.members.contains(AuthenticationStore.getUserId())) {
						model.members.add(AuthenticationStore.getUserId());
					}
					if(MessageActivity.this._messageItem != null) {
						_messageItem.content = message;
						_messageItem.sentBy = new Member(MessageActivity.this._userId);
					}

					InboxApp.createThread(model, threadId -> {
						ThreadHelper.INSTANCE.runMain(() -> {
							UIHelper.hideProgress();
							MessageItem messageItem = _messageItem;
							// A null or zero id counts as failure and shows a generic error.
							if(threadId != null && threadId != 0) {
								MessageActivity.this._threadId = threadId;
								MessageActivity.this._memberIds = null;
								MessageActivity.this._finishSendMessage();
								_threadIdSource.onNext(_threadId);
								// Plain text becomes a new MessageItem, so the caller always
								// receives an item to send.
								if(messageItem == null) messageItem = new MessageItem(message, _userId);
								_messageItem = null;
								// The item travels back as "sendingItem" in the result intent, and
								// this screen finishes.
								_closeChat(messageItem);
								finish();
							} else {
								SnackBarMessage.showGenericError();
							}
						});
					});
				});
			}
		}
	};

	/**
	 * Clears every part of the composer after a send: GIF preview, media, attachments, text and
	 * pending item. It then scrolls to the newest message and refreshes the send state.
	 */
	private void _finishSendMessage() {
		ShareHelper.INSTANCE.visibleView(this._attachmentGiphyView, false);
		this._attachmentGiphyView.bindData((GifData.GifImageData) null);
		SettingHelper.playSentMessage(this._edtMessage.getContext());
		this._imageCollectionView.removeAllViews();
		this._attachmentView.removeAllViews();
		this._messageDataView.scrollToEnd();
		this._edtMessage.setText("");
		this._messageItem = null;
		this._enableSend();
	}

	/**
	 * The flags name the kind of content that is being replaced. Attachments are cleared for
	 * attach or media, media for media or GIF, and the article and GIF preview for attach or GIF.
	 * A GIF pick calls (false, true, false), the camera (true, false, false), and the first file
	 * batch (false, false, true).
	 */
	private void _updateView(boolean isAttachRemoved, boolean isMediaRemoved, boolean isGiphyRemoved) {
		if (isAttachRemoved || isMediaRemoved) {
			if (this._messageItem != null && this._messageItem.messageInfo != null && this._messageItem.messageInfo.attachments != null) {
				this._messageItem.messageInfo.attachments.clear();
			}
			this._attachmentView.removeAllViews();
		}

		if (isMediaRemoved || isGiphyRemoved) {
			if (this._messageItem != null && this._messageItem.messageInfo != null && this._messageItem.messageInfo.media != null) {
				this._messageItem.messageInfo.media.clear();
			}
			this._imageCollectionView.removeAllViews();
		}

		if(isAttachRemoved || isGiphyRemoved) {
			if (this._messageItem != null && this._messageItem.messageInfo != null) {
				this._messageItem.messageInfo.article = null;
			}
			ShareHelper.INSTANCE.visibleView(this._attachmentGiphyView, false);
			this._attachmentGiphyView.bindData((GifData.GifImageData) null);
		}
	}

	private final View.OnClickListener _onTextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes GIF search first so the text field becomes visible again.
			if (MessageActivity.this._giphySearchView.getVisibility() == View.VISIBLE) {
				MessageActivity.this._toggleGiphySearch();
			}
			MessageActivity.this._edtMessage.requestFocus();
			UIHelper.showKeyboard(MessageActivity.this, MessageActivity.this._edtMessage);
		}
	};

	/**
	 * Hides the text field while GIF search is open and moves focus and the keyboard to the search
	 * box. Closing hides the keyboard and shows the field again.
	 */
	private void _toggleGiphySearch() {
		boolean isVisible = this._giphySearchView.getVisibility() == View.VISIBLE;
		this._giphySearchView.bindView(!isVisible);
		this._edtMessage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (!isVisible) {
			this._giphySearchView.getTextSearch().requestFocus();
			UIHelper.showKeyboard(this, this._giphySearchView.getTextSearch());
		} else {
			UIHelper.hideKeyboard(this, this._giphySearchView.getTextSearch());
		}
		this._messageDataView.scrollToEnd();
	}

	/**
	 * A picked GIF replaces any attachments or media and becomes the pending message. A null pick
	 * clears it. Either way, GIF search then closes.
	 */
	private final Delegate<GifData.GifImageData> _onGifItemClick = new Delegate<GifData.GifImageData>() {
		@Override
		public void execute(Object sender, GifData.GifImageData data) {
			MessageActivity.this._attachmentGiphyView.bindData(data);
			if (data != null) {
				MessageActivity.this._updateView(false, true, false);
				MessageActivity.this._messageItem = MessageHelper.getGifMessage(MessageActivity.this._userId, data.url, data.width, data.height);
				ShareHelper.INSTANCE.visibleView(MessageActivity.this._attachmentGiphyView, true);
			} else {
				MessageActivity.this._messageItem = null;
				ShareHelper.INSTANCE.visibleView(MessageActivity.this._attachmentGiphyView, false);
			}
			MessageActivity.this._toggleGiphySearch();
			MessageActivity.this._enableSend();
		}
	};

	/**
	 * In a thread with exactly two employees, the other person is checked. Reply permission is
	 * checked once per screen, with a retry allowed after a null response. A warning appears when
	 * that person is outside the segmentation list. The compose bar is then shown or hidden.
	 */
	private void _checkSegmentation() {
		List<People> members = this._model != null ? this._model.employees : null;
		int memberCount = members != null ? members.size() : 0;

		if (!this._showSegment && !this._isSurvey) {
			String sessionId = AuthenticationStore.getUserId();
			People m = null;

			// With exactly two members, the entry that is not the session user is chosen. If the
			// first member is the user, the second is taken.
			if (memberCount == 2) {
				People check = members.get(0);
				if (check != null && StringHelper.equals(check.getId(), sessionId)) {
					check = members.get(1);
				}
				m = check;
			}

			if (m != null) {
				if (!this._checkReply) {
					this._checkReply = true;
					HashMap<String, String> header = NetworkHelper.INSTANCE.header();
					String url = UrlHelper.INSTANCE.checkInboxReplyUrl(m.getId());
					NetworkHelper.INSTANCE.executeSilent(() -> NetworkHelper.INSTANCE.get(url, header), response -> {
						if (response == null) {
							this._checkReply = false;
						} else if (response.isSuccess()) {
							// A response that cannot be parsed counts as allowed, so no warning is
							// shown.
							boolean allows = StringHelper.parseBoolean(response.getData(), true);
							if (!allows && !this._showSegment && !this._showNotification) {
								SnackBarMessage.showWarning(ShareHelper.INSTANCE.getString(this, R.string.The_recipient_does_not_have_permission_to_reply_you));
							}
						}
					});
				}

				// A null list means no restriction has loaded, so nothing is flagged.
				if (this._segmentList != null && !this._segmentList.contains(m.getId())) {
					if (!this._showNotification) {
						SnackBarMessage.showWarning(String.format(this.getString(R.string.You_do_not_have_permission_to_contact_name), m.fullName));
					}
					this._showSegment = true;
				}
			}
		}

		// A segment block hides the bar only in threads of two or fewer members. For example, a
		// blocked one-to-one (2 members) hides it, while a group of 3 keeps it. Surveys, threads
		// the user has left and inactive threads always hide it.
		boolean showActions = (!this._showSegment || memberCount > 2) && !this._isSurvey && !this._isLeave && this._isActive;
		ShareHelper.INSTANCE.visibleView(this._edtMessage, showActions);
		ShareHelper.INSTANCE.visibleView(this._actionView, showActions);
	}

	/**
	 * Builds the header subtitle. No people gives the No_People text, one person gives the full
	 * name, and more give first names joined by commas, such as "Ann, Bo, Cy".
	 */
	private String _getPeopleName(List<People> peoples) {
		int memberCount = peoples != null ? peoples.size() : 0;
		if (memberCount < 2) {
			return memberCount == 0 ? this.getString(R.string.No_People) : PeopleHelper.getFullName(this, peoples.get(0));
		} else {
			StringBuilder buffer = new StringBuilder();

			for (int i = 0; i < memberCount; ++i) {
				People item = peoples.get(i);
				if (i > 0) {
					buffer.append(", ");
				}

				buffer.append(PeopleHelper.getFirstName(this, item));
			}

			return buffer.toString();
		}
	}

	/**
	 * Runs once per screen and skips surveys. Members with an id who are not active users are
	 * collected: the first by full name, the second switching both to first names, and later ones
	 * counted in deletedCount, whose first supplies thirdName. An inactive thread takes precedence
	 * with its own warning.
	 */
	private void _showNotification(List<People> members) {
		if (!this._showNotification && !this._isSurvey) {
			int memberCount = members == null ? 0 : members.size();
			int index = -1;
			int deletedPersonIndex = -1;
			int deletedCount = 0;
			boolean isDeletedGroup = false;
			String firstName = "";
			String secondName = "";
			String thirdName = "";

			for (int i = 0; i < memberCount; ++i) {
				People item = members.get(i);
				if (item.getId() != null && !item.isActiveUser()) {
					isDeletedGroup = true;
					if (deletedPersonIndex < 0) {
						deletedPersonIndex = i;
						firstName = item.fullName;
					} else if (index < 0) {
						index = i;
						firstName = members.get(deletedPersonIndex).firstName;
						secondName = members.get(i).firstName;
					} else {
						++deletedCount;
						if (deletedCount == 1) {
							thirdName = item.firstName;
						}
					}
				}
			}

			if (!this._isActive) {
				this._showNotification = true;
				SnackBarMessage.showWarning(ShareHelper.INSTANCE.getString(this, R.string.This_conversation_already_exist));
			} else if (isDeletedGroup) {
				StringBuilder buffer = new StringBuilder();
				// The index still at -1 means exactly one deactivated member. Four deactivated
				// members, for example, give deletedCount 2 and the "and others" message with 2.
				if (index < 0) {
					buffer.append(String.format(this.getString(R.string.name_account_has_been_deactivated), firstName));
				} else if (deletedCount == 0) {
					buffer.append(LocalizeHelper.INSTANCE.strFormat(this.getString(R.string.name_and_name_accounts_have_been_deactivated), firstName, secondName));
				} else if (deletedCount == 1) {
					buffer.append(LocalizeHelper.INSTANCE.strFormat(this.getString(R.string.name_name_and_name_accounts_have_been_deactivated), firstName, secondName, thirdName));
				} else {
					buffer.append(LocalizeHelper.INSTANCE.strFormat(this.getString(R.string.name_name_and_others_accounts_have_been_deactivated), firstName, secondName, deletedCount));
				}

				SnackBarMessage.show(buffer.toString(), SnackBarMessage.MessageType.Warning);
				this._showNotification = true;
			}
		}
	}

	/**
	 * Attachment views and the pending item's attachments share one order, so deleting the view at
	 * index i removes attachment i. When the last view goes, the pending item is dropped.
	 */
	private AttachFileHolder _getAttachFileHolder(View view) {
		AttachFileHolder fileHolder = new AttachFileHolder(view);
		fileHolder.setDeleteAction(holder -> {
			View root = holder.getView();
			int index = this._attachmentView.indexOfChild(root);
			// The view is only removed while a pending item exists and the view is still attached.
			if (index != -1 && this._messageItem != null) {
				this._attachmentView.removeView(root);
				if (this._messageItem.messageInfo != null &&
						this._messageItem.messageInfo.attachments != null &&
						this._messageItem.messageInfo.attachments.size() > index) {
					this._messageItem.messageInfo.attachments.remove(index);
				}
			}
			if (this._attachmentView.getChildCount() == 0) {
				this._messageItem = null;
			}
			this._enableSend();
		});

		return fileHolder;
	}

	/**
	 * An empty list passes. The first oversized file stops the scan and shows the upload error,
	 * with the limit text passed into the message.
	 */
	private boolean _checkAttachFileSize(List<SelectFileInfo> files) {
		if(drataren.android.utils.helper.CollectionHelper.isEmpty(files)) return true;

		boolean isValidSize = true;
		for(SelectFileInfo info: files) {
			if (!ShareHelper.INSTANCE.validFileSize(info.sizeInBytes)) {
				isValidSize = false;
				break;
			}
		}

		if (!isValidSize) {
			SnackBarMessage.showError(String.format(this.getString(R.string.Upload_failed_Please_upload_documents), "100MB"));
		}
		return isValidSize;
	}

	/**
	 * The first batch clears any media or GIF and the pending item. Views are then added until
	 * five exist: with 3 present and 4 selected, only 2 are added. The attachments become a new
	 * attachment message, or are appended to the existing one.
	 */
	private void _addAttachmentViews(List<SelectFileInfo> fileInfos) {
		if (!drataren.android.utils.helper.CollectionHelper.isEmpty(fileInfos)) {
			int attachSize = this._attachmentView.getChildCount();
			if (this._attachmentView.getChildCount() == 0) {
				_updateView(false, false, true);
				this._messageItem = null;
			}
			ArrayList<MessageAttachment> attachments = new ArrayList<>();
			// attachSize <= 4 is tested before each add, which caps the view count at five.
			for (int index = 0; index < fileInfos.size() && attachSize <= 4; index++) {
				SelectFileInfo fileInfo = fileInfos.get(index);
				View attView = LayoutInflater.from(this).inflate(R.layout.view_attach_file_item, _attachmentView, false);
				AttachFileHolder holder = this._getAttachFileHolder(attView);
				this._attachmentView.addView(attView);
				attachSize++;
				holder.bindData(fileInfo);

				MessageAttachment attachment = new MessageAttachment();
				attachment.name = fileInfo.name;
				attachment.path = fileInfo.path;
				attachment.mimeType = fileInfo.mimeType;
				attachment.resourceId = fileInfo.resourceId;
				attachment.sizeInBytes = fileInfo.sizeInBytes;
				attachments.add(attachment);

			}
			if (_messageItem == null) {
				_messageItem = MessageHelper.getAttachMessage(_userId, attachments);
			} else if (_messageItem.messageInfo != null && _messageItem.messageInfo.attachments != null) {
				_messageItem.messageInfo.attachments.addAll(attachments);
			}
		}
		_enableSend();
	}

	/**
	 * Only the first chosen file is used, and it replaces any attachments, GIF and earlier image.
	 * The preview loads from the thumbnail, then the local path, then the resource URL, in that
	 * order of preference.
	 */
	private final View.OnClickListener _onImageCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CameraDialog dialog = new CameraDialog(MessageActivity.this, false, false, false);
			dialog.setSelectType(CameraDialog.SelectType.PHOTO_VIDEO);
			dialog.setSelectAction(files -> {
				if (files == null || files.isEmpty())
					return;
				MessageActivity.this._updateView(true, false, false);
				SelectFileInfo fileInfo = files.get(0);
				MessageActivity.this._imageCollectionView.removeAllViews();
				int mediaSize = (int) drataren.android.utils.ui.UIHelper.dp2Px(90);
				ImageWrapper wrapper = new ImageWrapper(MessageActivity.this);
				if (!drataren.android.utils.helper.StringHelper.isEmpty(fileInfo.thumbnail)) {
					wrapper.fromFile(fileInfo.thumbnail);
				} else if (fileInfo.path != null) {
					wrapper.fromFile(fileInfo.path);
				} else if (!drataren.android.utils.helper.StringHelper.isEmpty(fileInfo.resourceId)) {
					wrapper.fromUrl(WebApiUrl.getResourceUrl(fileInfo.resourceId));
				}
				// videoDuration is in milliseconds: 2500 shows as 2.5 seconds.
				wrapper.showDuration(fileInfo.videoDuration / 1000d);
				wrapper.id(StringHelper.createUniqueString())
						.isRemovable(true)
						.onRemoved((Delegate<String>) (sender, value) -> {
							// Removing the preview drops the pending media message and disposes
							// the wrapper before detaching it.
							MessageActivity.this._messageItem = null;
							MessageActivity.this._enableSend();
							((ImageWrapper) sender).dispose();
							MessageActivity.this._imageCollectionView.removeView((ImageWrapper) sender);
						})
						.layoutWidth(mediaSize)
						.layoutHeight(mediaSize)
						.showPlaceHolder(true)
						.showLoadingIndicator(true)
						.build();

				MessageActivity.this._imageCollectionView.addView(wrapper);
				MessageMedia media = new MessageMedia();

				ArrayList<MessageMedia> medias = new ArrayList<>();
				medias.add(media);

				media.path = fileInfo.path;
				media.name = fileInfo.name;
				media.mimeType = fileInfo.mimeType;
				media.sizeInBytes = fileInfo.sizeInBytes;
				// Dimensions are copied only when both are positive.
				if (fileInfo.width > 0 && fileInfo.height > 0) {
					media.width = fileInfo.width;
					media.height = fileInfo.height;
				}
				// Thumbnail, scale size and duration in seconds are set only for video mime types.
				if (drataren.workmates.shared.business.ShareHelper.isVideo(fileInfo.mimeType)) {
					media.thumbnail = fileInfo.thumbnail;
					media.videoScaleSize = fileInfo.videoScaleSize;
					media.durationInSeconds = fileInfo.videoDuration / 1000d;
				}

				MessageActivity.this._messageItem = MessageHelper.getMediaMessage(MessageActivity.this._userId, medias);
				MessageActivity.this._enableSend();
			});
			dialog.show();
		}
	};

	/**
	 * Taps on messages with attachments, or with no info, are ignored. File and media messages
	 * open from their local path while not synchronized, and from the server resource once
	 * synchronized. GIFs and other non-survey messages show the article image or the message URL.
	 */
	private final Delegate<MessageUIModel> _onItemClickListener = (sender, data) -> {
		if (data.info == null || !CollectionHelper.isEmpty(data.info.attachments)) {
			return;
		}
		if (data.isFile || !CollectionHelper.isEmpty(data.info.media)) {
			String mediaPath = data.item.filePath;
			boolean isVideo = false;
			if (!CollectionHelper.isEmpty(data.info.media)) {
				MessageMedia media = data.info.media.get(0);
				if (media != null) {
					mediaPath = media.path;
					// A media item counts as video when it has a thumbnail, matching the camera
					// path that sets one only for video.
					isVideo = !StringHelper.isEmpty(media.thumbnail);
				}
			}

			if (!data.item.isSynchronized()) {
				if (isVideo) {
					VideoActivity.startActivity(this, mediaPath);
				} else {
					PhotoViewHelper.show(this, null, mediaPath);
				}
			} else {
				String videoResourceId = InboxHelper.getVideoResId(data.info);
				if (!StringHelper.isEmpty(videoResourceId)) {
					VideoActivity.startActivity(this, videoResourceId);
				} else {
					PhotoViewHelper.show(this, WebApiUrl.getResourceUrl(data.info.resource), null, data.info.resource);
				}
			}
		} else if (data.isGif || (data.info != null && data.info.type != MessageType.SURVEY)) {
			String imageUrl = data.info.article != null ? data.info.article.imageUrl : data.info.url;
			if (!StringHelper.isEmpty(imageUrl)) {
				PhotoViewHelper.show(this, imageUrl, null);
			}
		}
	};

	/**
	 * Hands the thread id, archive flag and message back to the caller as RESULT_OK. Resetting
	 * _messageCount stops onDataChanged from closing the screen again.
	 */
	private void _closeChat(MessageItem messageItem) {
		Intent intent = new Intent();
		intent.putExtra("threadId", this._threadId);
		intent.putExtra("archive", this._archive);
		intent.putExtra("sendingItem", messageItem);
		this.setResult(RESULT_OK, intent);
		_messageCount = null;
	}

	/**
	 * These extra keys are the ones onCreateContentView reads.
	 */
	public static Intent getIntent(Context context, int threadId, String messageId, boolean isArchive, boolean isAdd, boolean showArchive) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("$showArchive", showArchive);
		intent.putExtra("$messageId", messageId);
		intent.putExtra("$threadId", threadId);
		intent.putExtra("$archive", isArchive);
		intent.putExtra("$isAdd", isAdd);
		return intent;
	}

	public static void startActivity(Context context, int threadId, boolean isArchive, MatchedInfo matchedInfo, String searchText, MessageItem messageItem) {
		// Opens the screen with no target message id, isAdd false and showArchive true. The search
		// hit, search text and any message to send travel as extras of their own.
		Intent intent = MessageActivity.getIntent(context, threadId, null, isArchive, false, true);
		intent.putExtra("$matchInfo", matchedInfo);
		intent.putExtra("sendingItem", messageItem);
		intent.putExtra("$search", searchText);
		context.startActivity(intent);
	}
}
