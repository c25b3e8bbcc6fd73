/*
 * Robolectric tests that drive the app's people, kudos and wallet actions, helpers and screens
 * against one StandInServer. Before each test, start reuses the server kept in a static field,
 * creates the startup activity, sets E1 with "token-1" directly on AuthStore and loads the same
 * tenant settings into both setting stores. Each test then registers canned answers with
 * server.answer, starts an action or builds an activity, and polls with waitFor until a store, an
 * observable or the server's last recorded request shows the result. waitFor runs the main looper
 * between sleeps, so work posted to the main thread moves on while a test waits.
 */
package drataren.workmates.people;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.action.SearchEmployeeAction;
import drataren.workmates.kotlin.employee.model.SearchEmployeeParam;
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.kudos.action.SyncKudosBadgeAction;
import drataren.workmates.kotlin.kudos.action.SyncKudosGroupPointsAction;
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem;
import drataren.workmates.kotlin.kudos.store.KudosHelper;
import drataren.workmates.kotlin.kudos.store.KudosStore;
import drataren.workmates.kotlin.kudos.ui.KudosPointsActivity;
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction;
import drataren.workmates.kotlin.home.store.HomeState;
import drataren.workmates.kotlin.home.store.HomeStore;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.MigrateHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.kotlin.wallet.action.SyncGiftCardAction;
import drataren.workmates.kotlin.wallet.action.SyncRedeemTransAction;
import drataren.workmates.kotlin.wallet.action.SyncRewardAction;
import drataren.workmates.kotlin.wallet.action.SyncWalletTransAction;
import drataren.workmates.kotlin.wallet.action.SyncWalletTransDetailAction;
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel;
import drataren.workmates.kotlin.wallet.model.PointUIModel;
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel;
import drataren.workmates.kotlin.wallet.model.TransactionStatusType;
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetailUIModel;
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel;
import drataren.workmates.kotlin.wallet.store.WalletHelper;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kotlin.wallet.ui.CompleteTransferActivity;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.wallet.model.Reward;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.ui.RedeemGiftCardSliderActivity;
import drataren.workmates.wallet.ui.RedeemRewardActivity;
import drataren.workmates.wallet.store.action.BuyGiftCardAction;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;
import io.reactivex.Observable;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * People, kudos and wallet jobs through the app's own actions and helpers, against the stand-in server, signed in as E1 on
 * a tenant with kudos rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * Being static, the server survives between calls of start, so later tests reuse the one
     * already started instead of opening another.
     */
    private static StandInServer server;

    /**
     * Runs start before every test, so each test begins with the app created, E1 set as the
     * current user and the kudos-with-rewards settings in place.
     */
    @Before
    public void setUp() throws Exception {
        start();
    }

    /** Starts the app against the stand-in server, signed in as E1 on a tenant with kudos rewards and the skill section; the tests of this folder share it. */
    static StandInServer start() throws Exception {
        // Created and started only on the first call; later calls skip this and only point the app
        // at it again.
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        // Set on every call, before the startup activity is created, so the property holds this
        // server's url even when the server was reused.
        System.setProperty("workmates.server", server.url());
        // Only create() runs on the startup activity. The waitFor that follows polls until
        // AuthStore, the Kotlin SettingStore and EmployeeStore all report a current state, because
        // the steps below write into the first two and the tests read the third.
        Robolectric.buildActivity(ActivityStartup.class).create().get();
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && SettingStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState() != null);
        // E1 is placed in AuthStore with setInfo rather than through a sign-in request, so no
        // sign-in answers are registered on the server.
        Employee me = new Employee();
        me.setId("E1");
        AuthStore.Companion.getInstance().setInfo("token-1", me);
        // One JSON serves both setting stores: the Kotlin SettingStore receives it directly, and
        // the Java SettingStore receives it as the server's answer to GetSettingsAction.
        String settings = "{\"tenant\":{\"isEmployeeSkillSectionEnabled\":true,\"applicationSettings\":{\"isWorkmatesEnabled\":true,\"isKudosWithRewardsEnabled\":true}}}";
        SettingStore.Companion.getInstance().updateSettingModel(JsonHelper.INSTANCE.deSerialize(SettingModel.class, settings));
        server.answer("GET", "settings", 200, settings);
        new GetSettingsAction().start();
        // The Java SettingStore is written out in full because the imported SettingStore is the
        // Kotlin one; the wait ends once its kudos-with-reward flag reflects the answered
        // settings.
        waitFor(() -> drataren.workmates.setting.store.SettingStore.instance.isKudosWithReward());
        return server;
    }

    /**
     * Polls up to 400 times, each time sleeping 50 ms and then running the main looper's queued
     * tasks, so it gives up after about 20 seconds. The condition is checked once more after the
     * loop and asserted, so a timeout fails the test with an AssertionError.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void viewProfileLoadsTheEmployee() throws Exception {
        // The profile answer for E2 is registered before the screen opens, so the screen's first
        // request already finds it.
        server.answer("GET", "employee/E2", 200,
                "{\"id\":\"E2\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"fullName\":\"Ann Lee\",\"isActive\":true}");

        Robolectric.buildActivity(PeopleDetailActivity.class,
                PeopleDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "E2")).setup();

        // The screen's load is checked through EmployeeStore: the wait ends when E2 is in the
        // employee map, and the full name must come from the answer.
        waitFor(() -> StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeMap().containsKey("E2"));
        assertEquals("Ann Lee", StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeMap().get("E2").getFullName());
    }

    @Test
    public void receivedKudosLoadMoreFromTheLastReceivedOne() throws Exception {
        // Each first page holds one item (r1 received, g1 given) and reports itemsLeft true with
        // totalCount 2, so a further page remains to be loaded.
        server.answer("GET", "kudos/received-summary/E7", 200, "{\"items\":[{\"id\":\"r1\"}],\"itemsLeft\":true,\"totalCount\":2}");
        server.answer("GET", "kudos/given-summary/E7", 200, "{\"items\":[{\"id\":\"g1\"}],\"itemsLeft\":true,\"totalCount\":2}");
        // This KudosStore is the Java redux store, fetched from the redux StoreFactory, not the
        // Kotlin StoreFactory used for the other stores.
        drataren.workmates.kudos.store.KudosStore kudos = drataren.android.redux.stores.StoreFactory.get(drataren.workmates.kudos.store.KudosStore.class);
        // A one-element array per source lets the lambdas record the emitted value.
        final Object[] loaded = {null, null};
        // Both sources are subscribed before the syncs start, so their first emissions are
        // recorded.
        kudos.getReceivedKudosSource("E7").subscribe(k -> loaded[0] = k);
        kudos.getGivenKudosSource("E7").subscribe(k -> loaded[1] = k);
        new SyncGivenKudosAction("E7", true, true).start();
        new SyncReceivedKudosAction("E7", true, true).start();
        // Both first pages must have reached the store before the next page is requested;
        // otherwise there is no last received item to continue from.
        waitFor(() -> loaded[0] != null && loaded[1] != null);

        // The second received-kudos sync passes false; the request it sends must carry referentid
        // set to the id of the last received item. With the first page holding only r1, the
        // expected query contains referentid=r1.
        new SyncReceivedKudosAction("E7", false).start();

        waitFor(() -> server.last("GET", "kudos/received-summary/E7").query.contains("referentid="));
        assertTrue(server.last("GET", "kudos/received-summary/E7").query.contains("referentid=r1"));
    }

    @Test
    public void upgradeReadsEverySkillPage() throws Exception {
        // The first skills page ends with E2 and reports itemsLeft true. The second answer is
        // keyed with the exact query page=1000&referentid=E2 and reports itemsLeft false, so
        // reading should stop after it.
        server.answer("GET", "employee/position", 200, "{\"items\":[{\"employeeId\":\"E1\",\"positionId\":\"P1\"}],\"itemsLeft\":false}");
        server.answer("GET", "employee/skills", 200, "{\"items\":[{\"id\":\"E2\",\"skillIds\":[\"s1\"]}],\"itemsLeft\":true}");
        server.answer("GET", "employee/skills?page=1000&referentid=E2", 200, "{\"items\":[{\"id\":\"E3\",\"skillIds\":[\"s2\"]}],\"itemsLeft\":false}");
        final boolean[] done = {false};

        // The migration from "3.0" reports completion through this callback, which sets done
        // whatever error value it receives.
        MigrateHelper.INSTANCE.migrateData("3.0", error -> done[0] = true);

        waitFor(() -> done[0]);
        // The last skills request must be the follow-up page, whose query is page=1000 with
        // referentid equal to E2, the last id of the first page.
        assertEquals("page=1000&referentid=E2", server.last("GET", "employee/skills").query);
    }

    @Test
    public void changePasswordAcceptsOnlyNoContent() throws Exception {
        // A 204 with an empty body must map to HTTP_SUCCESS, and the request body must carry the
        // old password under oldPassword.
        server.answer("POST", "password/change", 204, "");
        assertEquals(AccountHelper.HTTP_SUCCESS, changePassword("old"));
        assertTrue(server.last("POST", "password/change").body.contains("\"oldPassword\":\"old\""));

        // The test expects FORBIDDEN_USER for the second call, so this 403 answer for the same
        // POST replaces the earlier 204.
        server.answer("POST", "password/change", 403, "{\"error\":\"InvalidPassword\"}");
        assertEquals(AccountHelper.FORBIDDEN_USER, changePassword("bad"));
    }

    /**
     * The observable's result, or "error " followed by the exception, goes into the array, so a
     * failing call still ends the wait and the caller's assertEquals shows the error text.
     */
    private static String changePassword(String old) throws InterruptedException {
        final String[] result = {null};
        AccountHelper.createObsToChangePassword(old, "new1").subscribe(r -> result[0] = r, e -> result[0] = "error " + e);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void giveKudosBadgesAndPoints() throws Exception {
        // Of the two badges, only b1 is active; the later checks expect b2 to be left out.
        server.answer("GET", "kudos/badge", 200, "[{\"id\":\"b1\",\"name\":\"Team Player\",\"isActive\":true},"
                + "{\"id\":\"b2\",\"name\":\"Retired\",\"isActive\":false}]");
        server.answer("POST", "kudos/can-give-points-to-employee", 200, "{}");
        // The answer has 50 points overall and 30 for group g1; the test asserts that the point
        // model shows 50.
        server.answer("GET", "kudos/points-available", 200,
                "{\"points\":50,\"employeeGroupPointsLimits\":[{\"employeeGroupId\":\"g1\",\"availablePoints\":30}]}");

        new SyncKudosBadgeAction().start();
        new SyncKudosGroupPointsAction(Collections.singletonList("E2")).start();

        // The wait covers both a missing KudosStore state and a state that does not yet hold a
        // point model.
        waitFor(() -> StoreFactory.INSTANCE.getStore(KudosStore.class).getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(KudosStore.class).getCurrentState().getPointModel() != null);
        assertEquals(50, StoreFactory.INSTANCE.getStore(KudosStore.class).getCurrentState().getPointModel().getPoints());
        // The recipient list passed to the group-points sync, here only E2, must appear in the
        // can-give-points request body.
        assertTrue(server.last("POST", "kudos/can-give-points-to-employee").body.contains("E2"));
        // Inactive badges are not offered.
        waitFor(() -> KudosHelper.INSTANCE.obsKudosBadge(Observable.just("")).blockingFirst().size() == 1);
        // obsKudosBadge receives an empty search string and blockingFirst takes its first
        // emission; the waitFor above repeats this until exactly one badge remains.
        Collection<KudosBadgeItem> badges = KudosHelper.INSTANCE.obsKudosBadge(Observable.just("")).blockingFirst();
        assertEquals("b1", badges.iterator().next().getId());
        // The points picker also opens before any recipient is picked (quantity 0).
        DataParams params = new DataParams(DataParamType.KUDOS_POINTS);
        // Quantity 0 stands for no recipient picked yet, and the maximum is 50 points; the picker
        // must still build and show its point input.
        params.setQuantity(0);
        params.setMaxPoints(50);
        Activity picker = Robolectric.buildActivity(KudosPointsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                KudosPointsActivity.class).putExtra("dataParams", params)).setup().get();
        assertNotNull(picker.findViewById(R.id.inputPointView));
    }

    @Test
    public void kudosPointsTooLargeForANumberKeepDoneOff() throws Exception {
        // This is the Java KudosPointsActivity, built through its own buildIntent, not the Kotlin
        // picker imported above.
        Activity picker = Robolectric.buildActivity(drataren.workmates.kudos.ui.KudosPointsActivity.class,
                drataren.workmates.kudos.ui.KudosPointsActivity.buildIntent(RuntimeEnvironment.getApplication(), 10, 5)).setup().get();

        ((EditText) picker.findViewById(R.id.et_points)).setText("99999999999");
        // Runs the main-thread work caused by the text change before Done is checked. The typed
        // 99999999999 exceeds Integer.MAX_VALUE (2,147,483,647), so it is not an int.
        ShadowLooper.idleMainLooper();

        // Done returns the typed text as a number, so it stays off for text that is none.
        assertFalse(picker.findViewById(R.id.btnDone).isEnabled());
    }

    @Test
    public void walletBalance() throws Exception {
        server.answer("GET", "employee/me/wallet", 200, "{\"points\":120}");

        // The wallet answer of 120 points is registered before the sync starts.
        new SyncEmployeeWalletAction().start();

        final Integer[] points = {null};
        // walletPointSource is subscribed after the sync starts, and waitFor keeps polling until
        // it has emitted 120.
        drataren.android.redux.stores.StoreFactory.get(WalletStore.class).walletPointSource.subscribe(p -> points[0] = p);
        waitFor(() -> Integer.valueOf(120).equals(points[0]));
    }

    @Test
    public void redeemGiftCard() throws Exception {
        // Brand Books holds a fixed-price reward r1 at 25 and a ranged reward r2 from 10 to 100.
        server.answer("GET", "reward/catalog", 200, "[{\"name\":\"Books\",\"imageUrl\":\"b.png\",\"rewards\":"
                + "[{\"id\":\"r1\",\"price\":25},{\"id\":\"r2\",\"minPrice\":10,\"maxPrice\":100}]}]");
        server.answer("POST", "reward/gift-card", 200, "{\"orderId\":\"o1\",\"rewardId\":\"r2\",\"points\":15}");

        new SyncGiftCardAction().start();
        // The card list is built for a wallet of 15 points, and the wait ends once the gift-card
        // sync has filled it.
        waitFor(() -> !WalletHelper.INSTANCE.obsGiftCard(Observable.just(new PointUIModel(15))).blockingFirst().isEmpty());
        GiftCardUIModel card = WalletHelper.INSTANCE.obsGiftCard(Observable.just(new PointUIModel(15))).blockingFirst().iterator().next();
        // The ranged reward makes 10 the cheapest amount, so 15 points are enough.
        assertEquals(10, card.getMinPrice());

        // Buys r2 for 15 points, an amount inside its range of 10 to 100.
        new BuyGiftCardAction("r2", 15).start();

        waitFor(() -> server.last("POST", "reward/gift-card") != null);
        // Spaces are removed so the check does not depend on how the request JSON is spaced.
        assertTrue(server.last("POST", "reward/gift-card").body.replace(" ", "").contains("\"rewardId\":\"r2\""));
    }

    @Test
    public void redeemSliderOpensWithAnEmptyWallet() throws Exception {
        // The wallet is first synced to 0 points, so the slider opens with an empty wallet.
        server.answer("GET", "employee/me/wallet", 200, "{\"points\":0}");
        new SyncEmployeeWalletAction().start();
        final Integer[] points = {null};
        drataren.android.redux.stores.StoreFactory.get(WalletStore.class).walletPointSource.subscribe(p -> points[0] = p);
        waitFor(() -> Integer.valueOf(0).equals(points[0]));
        // The reward and brand are built by hand with the same range as the catalog's r2 and
        // passed to the slider as a RewardBrandUIModel under the "$brand" extra.
        Reward reward = new Reward();
        reward.setId("r2");
        reward.minPrice = 10;
        reward.maxPrice = 100;
        RewardBrand brand = new RewardBrand();
        brand.name = "Books";
        brand.rewards = Collections.singletonList(reward);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemGiftCardSliderActivity.class)
                .putExtra("$brand", new RewardBrandUIModel(brand, 0));

        Activity slider = Robolectric.buildActivity(RedeemGiftCardSliderActivity.class, intent).setup().get();

        // The slider must show the brand name even though the wallet holds 0 points.
        waitFor(() -> "Books".contentEquals(((android.widget.TextView) slider.findViewById(R.id.txtGiftCard)).getText()));
    }

    @Test
    public void walletHistoryWithDetail() throws Exception {
        // The list answer has a single Kudos deposit of 5 points, and the detail answer adds the
        // kudos message for t1.
        server.answer("GET", "employee/me/wallet/transaction", 200, "{\"items\":[{\"id\":\"t1\",\"type\":\"Kudos\","
                + "\"pointsTransactionType\":\"Deposit\",\"points\":5,\"updatedOn\":\"2026-12-01T10:00:00\"}],\"itemsLeft\":false}");
        server.answer("GET", "employee/me/wallet/transaction/t1", 200, "{\"id\":\"t1\",\"type\":\"Kudos\",\"points\":5,"
                + "\"kudos\":{\"postId\":\"p1\",\"message\":\"Thanks!\"}}");

        new SyncWalletTransAction(true, true).start();
        new SyncWalletTransDetailAction("t1").start();

        // The list and the detail are awaited separately because the two actions start together
        // and may finish in either order.
        waitFor(() -> WalletHelper.INSTANCE.obsWalletTransaction().blockingFirst().size() == 1);
        WalletTransactionUIModel row = WalletHelper.INSTANCE.obsWalletTransaction().blockingFirst().iterator().next();
        assertEquals(5, row.getItem().getPoints());
        waitFor(() -> "t1".equals(WalletHelper.INSTANCE.obsWalletTransDetail("t1").blockingFirst().getItem().getId()));
        WalletTransactionDetailUIModel detail = WalletHelper.INSTANCE.obsWalletTransDetail("t1").blockingFirst();
        assertEquals("Thanks!", detail.getItem().getKudos().message);
    }

    @Test
    public void redeemHistory() throws Exception {
        // The status string "Completed" must come back as TransactionStatusType.COMPLETED, and the
        // custom reward's name must be kept.
        server.answer("GET", "redeem-point", 200, "{\"items\":[{\"id\":\"d1\",\"status\":\"Completed\",\"points\":40,\"quantity\":2,"
                + "\"customReward\":{\"id\":\"c1\",\"name\":\"Mug\"}}],\"itemsLeft\":false}");

        // The LATEST sync must request redeem-point, and its one row must reach WalletHelper's
        // redeem list.
        new SyncRedeemTransAction(SyncType.LATEST).start();

        waitFor(() -> WalletHelper.INSTANCE.obsRedeemTransaction().blockingFirst().size() == 1);
        RedeemTransactionUIModel row = WalletHelper.INSTANCE.obsRedeemTransaction().blockingFirst().iterator().next();
        assertEquals(TransactionStatusType.COMPLETED, row.getItem().getStatus());
        assertEquals("Mug", row.getItem().getCustomReward().getName());
        assertNotNull(server.last("GET", "redeem-point"));
    }

    @Test
    public void directorySearchWithFilter() throws Exception {
        server.answer("POST", "employee/search/profile", 200, "{\"items\":[\"E2\",\"E3\"],\"itemsLeft\":false}");
        // Code 77 is the key under which EmployeeStore files this search's result, read back with
        // getEmployeeSearch(77L).
        SearchEmployeeParams params = new SearchEmployeeParams();
        params.setCode(77L);
        params.setSearch("ann");
        SearchEmployeeParam criteria = new SearchEmployeeParam();
        // The location L1 sits in the include criteria and must be sent in the search request
        // body.
        criteria.setLocationIds(Collections.singletonList("L1"));
        params.setIncludeCriteria(criteria);

        new SearchEmployeeAction(true, params, SyncType.LATEST).start();

        // The wait ends once the ids for search 77 are set; the answer's two ids, E2 and E3, must
        // all be there.
        waitFor(() -> StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeSearch(77L).getIds() != null);
        assertEquals(2, StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeSearch(77L).getIds().size());
        assertTrue(server.last("POST", "employee/search/profile").body.contains("L1"));
    }

    @Test
    public void kudosLeaderboardThisMonthAndAllTime() throws Exception {
        // The two leaderboard answers are keyed with their full queries, ThisMonth and AllTime
        // with page index 0 and page size 20, so each sync can only get its own answer.
        server.answer("GET", "kudos/leaderboard?type=ThisMonth&pageIndex=0&pageSize=20", 200,
                "{\"items\":[{\"employeeId\":\"E2\",\"kudosCount\":3}],\"itemsLeft\":false}");
        server.answer("GET", "kudos/leaderboard?type=AllTime&pageIndex=0&pageSize=20", 200,
                "{\"items\":[{\"employeeId\":\"E2\",\"kudosCount\":9},{\"employeeId\":\"E3\",\"kudosCount\":4}],\"itemsLeft\":false}");

        new SyncKudosLeaderAction(true, SyncType.LATEST).start();
        new SyncKudosLeaderAction(false, SyncType.LATEST).start();

        // HomeStore's state may still be null early on; the wait needs one month item and two
        // all-time items together.
        waitFor(() -> {
            HomeState home = StoreFactory.INSTANCE.getStore(HomeStore.class).getCurrentState();
            return home != null && home.getMonth().getItems().size() == 1 && home.getAllTime().getItems().size() == 2;
        });
    }

    @Test
    public void transferPointsToColleague() throws Exception {
        server.answer("POST", "reward/co-worker", 200, "{}");
        // The screen opens for E2 with 15 points and a maximum of 100, so its action is enabled
        // without any typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteTransferActivity.class)
                .putExtra("employeeId", "E2").putExtra("points", 15).putExtra("maxPoints", 100);
        Activity activity = Robolectric.buildActivity(CompleteTransferActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.actionView).performClick();

        waitFor(() -> server.last("POST", "reward/co-worker") != null);
        String body = server.last("POST", "reward/co-worker").body.replace(" ", "");
        // The body must hold E2 as employeeId and 15 as the quoted string "15".
        assertTrue(body, body.contains("\"employeeId\":\"E2\"") && body.contains("\"points\":\"15\""));
        // Without points, a typed message does not enable the gift.
        Activity none = Robolectric.buildActivity(CompleteTransferActivity.class, new Intent(intent).putExtra("points", 0)).setup().get();
        ((android.widget.EditText) none.findViewById(R.id.edtText)).setText("Thanks");
        // The same intent with 0 points, plus a typed message, must leave the action disabled.
        assertFalse(none.findViewById(R.id.actionView).isEnabled());
    }

    @Test
    public void redeemCustomReward() throws Exception {
        // One unlimited custom reward, a Mug costing 20, is offered; the screen later opens with
        // 100 points.
        server.answer("GET", "custom-reward/active", 200, "[{\"id\":\"c1\",\"name\":\"Mug\",\"cost\":20,\"unlimited\":true}]");
        server.answer("POST", "custom-reward/redeem", 200, "{}");
        new SyncRewardAction().start();
        // Waits until the reward sync has filled the custom-reward list built for a wallet of 100
        // points.
        waitFor(() -> !WalletHelper.INSTANCE.obsCustomReward(Observable.just(new PointUIModel(100))).blockingFirst().isEmpty());
        Activity activity = Robolectric.buildActivity(RedeemRewardActivity.class,
                RedeemRewardActivity.getIntent(RuntimeEnvironment.getApplication(), "c1", 100)).setup().get();
        ShadowLooper.idleMainLooper();

        ((android.widget.EditText) activity.findViewById(R.id.edtQuantity)).setText("2");
        // With quantity 2 typed, the click must send the redeem request; the body must carry c1 as
        // customRewardId and 2 as the quoted string "2".
        activity.findViewById(R.id.txtAction).performClick();

        waitFor(() -> server.last("POST", "custom-reward/redeem") != null);
        String body = server.last("POST", "custom-reward/redeem").body.replace(" ", "");
        assertTrue(body, body.contains("\"customRewardId\":\"c1\"") && body.contains("\"quantity\":\"2\""));
    }
}
