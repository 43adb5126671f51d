/*
 * Builds four adapters outside any screen and checks what their rows show. Items are parsed with
 * Gson from JSON shaped like server replies, or, for orders, from the task(...) fixtures. Each
 * RecyclerView adapter goes through bind(), which sets a fresh list as the content of a bare
 * AppCompatActivity, lays it out and returns its child rows. The image pager adapter is driven
 * directly through instantiateItem on a plain FrameLayout.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.adapter.MyOrdersAdapter;
import com.obvalin.adapter.StripeHistoryAdapter;
import com.obvalin.adapter.TransactionAdapter;
import com.obvalin.adapter.ViewAddedImagesAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.model.Task;
import com.obvalin.model.Transaction;
import com.obvalin.model.kycdetails.Transfer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lists no screen hosts yet bind their models (as the server sends them) into their
 * item layouts.
 */
public class HostlessAdaptersTest extends TasksTestBase {

    /**
     * Bare activity, created anew after sign-in before every test, that holds every bound list and
     * supplies the context the adapters inflate with.
     */
    private AppCompatActivity host;

    /** The lists belong to a signed-in driver's screens (dates follow the fleet's formats). */
    @Before
    public void signInAsDriver1() {
        signIn("driver1", "secret1");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <T> ArrayList<T> parse(String json, TypeToken<ArrayList<T>> type) {
        // The TypeToken keeps the element type, which a raw ArrayList.class would lose to erasure,
        // so Gson builds model objects rather than maps.
        return new Gson().fromJson(json, type.getType());
    }

    private List<View> bind(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // A RecyclerView creates no child rows until it is measured and laid out, so the rows are
        // collected only after layOut.
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void transactionsShowDebitOrCreditAndOnlyTheTextsTheyHave() {
        // Gson's fromJson(String) reads leniently, so the single-quoted names and strings here
        // parse; amounts are given as strings.
        ArrayList<Transaction> transactions = parse("[{'reference_id':'ORD-5002','description':'Fuel',"
                + "'transaction_type':1,'amount':'12.5','creation_datetime':'2024-03-05 10:00:00'},"
                + "{'reference_id':'','remarks':'Weekly payout','transaction_type':2,'amount':'40',"
                + "'creation_datetime':'2024-03-06 18:30:00'}]", new TypeToken<ArrayList<Transaction>>() {
        });
        TransactionAdapter adapter = new TransactionAdapter(host, transactions);
        // the caller's own list handed back keeps its rows
        adapter.refreshAdapterDataSet(transactions);
        List<View> rows = bind(adapter);
        assertEquals("Order ID - ORD-5002", text(rows.get(0), R.id.tvOrderId));
        // Type 1 reads as DEBIT and type 2 as CREDIT, and the string amount "12.5" is shown with
        // two decimals.
        assertEquals("DEBIT - 12.50", text(rows.get(0), R.id.tvWalletValue));
        assertEquals("Description: Fuel", text(rows.get(0), R.id.tvDescriptionValue));
        // The description and remarks rows each hide when their field is absent: the first item
        // has no remarks, the second no description.
        assertEquals(View.GONE, visibility(rows.get(0), R.id.tvRemarksValue));
        // Only the year is checked, since the date's layout follows the fleet's formats.
        assertTrue(text(rows.get(0), R.id.tvDate).contains("2024"));

        // An empty reference_id is shown as "N/A".
        assertEquals("Order ID - N/A", text(rows.get(1), R.id.tvOrderId));
        assertEquals("CREDIT - 40.00", text(rows.get(1), R.id.tvWalletValue));
        assertEquals(View.GONE, visibility(rows.get(1), R.id.tvDescriptionValue));
        assertEquals("Remark: Weekly payout", text(rows.get(1), R.id.tvRemarksValue));
    }

    @Test
    public void transfersShowTheirOutcomeAndLoadMoreAddsOneProgressRow() {
        ArrayList<Transfer> transfers = parse("[{'job_id':'1003','amount':24,'currency':'USD','creation_datetime':"
                + "'2024-03-05 10:00:00','is_transfered':1},{'job_id':'1010','amount':22.75,'currency':'USD',"
                + "'creation_datetime':'2024-03-04 09:00:00','is_transfered':0,'stripe_response':'Card declined'}]",
                new TypeToken<ArrayList<Transfer>>() {
                });
        // A one-slot array lets the lambda count load-more calls, because a captured local must be
        // effectively final.
        int[] loads = {0};
        StripeHistoryAdapter adapter = new StripeHistoryAdapter(() -> loads[0]++, host, transfers);
        List<View> rows = bind(adapter);
        // is_transfered 1 shows Successful and hides the reason; 0 shows Failed, with
        // stripe_response as the reason.
        assertEquals("#1003", text(rows.get(0), R.id.tvJobId));
        assertEquals("Amount : 24.00 USD", text(rows.get(0), R.id.tvAmount));
        assertEquals("Successful", text(rows.get(0), R.id.tvJobStatus));
        assertEquals(View.GONE, visibility(rows.get(0), R.id.tvReason));
        assertEquals("Failed", text(rows.get(1), R.id.tvJobStatus));
        assertEquals("Reason: Card declined", text(rows.get(1), R.id.tvReason));

        adapter.showLoading();
        // Two showLoading calls in a row must call the load-more callback only once; the idle runs
        // anything posted to the main looper before the count is read.
        adapter.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        rows = bind(adapter);
        // Two transfers plus one progress row make three rows, and the progress row lacks tvJobId
        // because it uses another layout.
        assertEquals(3, rows.size());
        assertEquals(null, rows.get(2).findViewById(R.id.tvJobId));

        adapter.removeLoading();
        // After removeLoading and setMore, showLoading calls the callback again, raising the count
        // to 2.
        adapter.setMore();
        adapter.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);
    }

    @Test
    public void imagePagesShowTheirCaptionWhichATapToggles() {
        // The first page gets a file path that does not exist plus a caption; the second gets a
        // null path and an empty caption.
        ViewAddedImagesAdapter adapter = new ViewAddedImagesAdapter(host, new ArrayList<>(Arrays.asList(
                tmp.getRoot() + "/missing.jpg", null)), new ArrayList<>(Arrays.asList("Front door", "")));
        FrameLayout pager = new FrameLayout(host);
        View first = (View) adapter.instantiateItem(pager, 0);
        assertEquals("Front door", text(first, R.id.tvCaptions));
        // Each tap on the image flips the caption between GONE and VISIBLE.
        first.findViewById(R.id.imgSnapshot).performClick();
        assertEquals(View.GONE, visibility(first, R.id.tvCaptions));
        first.findViewById(R.id.imgSnapshot).performClick();
        assertEquals(View.VISIBLE, visibility(first, R.id.tvCaptions));
        // Picasso's dispatcher answers in batches on a delay, so the clock has to move
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The failed file load is expected to put the connectivity text in tvInformation.
            return text(first, R.id.tvInformation).equals(host.getString(R.string.internet_connectivity_issue_text));
        }, "the failed image load");

        View second = (View) adapter.instantiateItem(pager, 1);
        // A null path gets no tap handler and shows the could-not-load text at once.
        assertFalse(second.findViewById(R.id.imgSnapshot).hasOnClickListeners());
        assertEquals(host.getString(R.string.could_not_load_image), text(second, R.id.tvInformation));
        // Each instantiateItem call adds its page to the container, so two calls leave two
        // children.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void ordersShowStatusAddressAndTheirPlaceInTheChain() {
        ArrayList<Task> tasks = new ArrayList<>();
        // The three rows are set as the first, last and only task of a chain, on fixtures 1001 to
        // 1003.
        int[] links = {Constants.TASK_LINKING_STATUS.FIRST_TASK.status, Constants.TASK_LINKING_STATUS.LAST_TASK.status,
                Constants.TASK_LINKING_STATUS.ONLY_TASK.status};
        for (int i = 0; i < 3; i++) {
            Task task = new Gson().fromJson(task(new int[]{1001, 1002, 1003}[i]), Task.class);
            task.setLinkedLineStatus(links[i]);
            tasks.add(task);
        }
        List<View> rows = bind(new MyOrdersAdapter(host, tasks));
        // Row 1's address joins name, street and city with commas.
        assertEquals("Alex Able, 40 Elm Road, Springfield", text(rows.get(1), R.id.tvAddress));
        // The time line ends with two spaces followed by the task's status description string.
        assertTrue(text(rows.get(2), R.id.tvTimeAndType).endsWith("  " + host.getString(tasks.get(2).getTaskStatusDescription())));
        // Each row is read as {vSeparator, vSeparatorAboveDot, vDivider}: the first task shows
        // only vSeparator, the last shows vSeparatorAboveDot and vDivider, and the only task shows
        // vDivider alone; comparing as strings makes a failure print all three.
        int[][] shown = {{View.VISIBLE, View.GONE, View.GONE}, {View.GONE, View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            assertEquals("row " + i, Arrays.toString(shown[i]), Arrays.toString(new int[]{visibility(rows.get(i), R.id.vSeparator),
                    visibility(rows.get(i), R.id.vSeparatorAboveDot), visibility(rows.get(i), R.id.vDivider)}));
        }
    }
}
