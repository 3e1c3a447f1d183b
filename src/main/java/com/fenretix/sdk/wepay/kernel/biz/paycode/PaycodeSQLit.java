/*
 * Keeps per-wallet records of batches, pay codes and cards in three SQLite tables (BATCH, PAYCODE,
 * CARD) and runs every read and write off the calling thread. Each public operation wraps its SQL
 * in a FutureTask and posts it to one static background Handler, so tasks from every wallet
 * instance run one at a time in the order they were posted, and callers either block on the Future
 * or take a callback on the main thread. Every row is scoped by the wallet id fixed at
 * construction, apart from the updates and deletes that match only row or batch ids. Times are
 * stored as fixed-width text in GMT+08, so SQL compares them as strings. The transaction methods
 * rely on that single thread and must be posted in the order begin, writes,
 * setTransactionSuccessful, end.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PaycodeSQLit {

    /**
     * One instance per wallet id, created on first request and never removed, so each wallet id
     * maps to the same object for the life of the process.
     */
    private static final Map<String, PaycodeSQLit> MAP_CACHE = new HashMap<>();

    private final Context context;

    /**
     * Obtained from PaycodeDBHelper.getInstance, so it is not owned by any one wallet instance.
     */
    private final SQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * Opened lazily by getWritableDatabase and cleared by getInstance when found closed; volatile
     * so the open handle written under the class lock is seen by every thread that reads it
     * without the lock.
     */
    private volatile SQLiteDatabase mSQLiteDatabase;

    private final String mWalletId;

    /**
     * A single background thread shared by every PaycodeSQLit instance; all queued database work
     * runs here one task at a time.
     */
    private static final HandlerThread HANDLER_THREAD = new HandlerThread(":PAYCODE_BACKGROUND", Process.THREAD_PRIORITY_BACKGROUND);

    private static final Handler ASYNC_HANDLER;
    static {
        // The thread is started before its Looper is read, because HandlerThread only gives a
        // Looper once it is running.
        HANDLER_THREAD.start();
        ASYNC_HANDLER = new Handler(HANDLER_THREAD.getLooper());
    }

    /**
     * Time text for every stored time column, in GMT+08 whatever the device time zone is. Each
     * field is zero-padded and fixed width, so ordering the strings matches ordering the instants,
     * which the `>`, `<` and `>=` comparisons in the queries depend on.
     */
    public static final Lazy<SimpleDateFormat> DATE_FORMAT = new Lazy<>(() -> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return dateFormat;
    });

    /**
     * The wallet id bound here is the first bound argument of nearly every query below; the
     * application context comes from WbxContext, so the WbxContext instance must supply a context
     * before the first getInstance call.
     */
    private PaycodeSQLit(String walletId) {
        mWalletId = walletId;
        context = WbxContext.getInstance().getApplicationContext();
        mSQLiteOpenHelper = PaycodeDBHelper.getInstance(context);
    }

    /**
     * Returns the current time as formatted text in the stored column format, not as a millisecond
     * count.
     */
    private static String currentTimeMillis() {
        return DATE_FORMAT.getValue().format(new Date());
    }

    /**
     * Lookup first checks the map without the lock and repeats the check inside it, so two threads
     * asking for a new wallet id at once still end up with one shared instance.
     */
    public static PaycodeSQLit getInstance(String walletId) {
        PaycodeSQLit paycodeSQLit = MAP_CACHE.get(walletId);
        if (paycodeSQLit == null) {
            synchronized (PaycodeSQLit.class) {
                paycodeSQLit = MAP_CACHE.get(walletId);
                if (paycodeSQLit == null) {
                    paycodeSQLit = new PaycodeSQLit(walletId);
                    MAP_CACHE.put(walletId, paycodeSQLit);
                }
            }
        }
        // Drop a database handle that was closed elsewhere so it gets reopened lazily
        SQLiteDatabase sqLiteDatabase = paycodeSQLit.mSQLiteDatabase;
        if (sqLiteDatabase != null) {
            if (!sqLiteDatabase.isOpen()) {
                // The handle is read again under the lock because another thread may have replaced
                // or cleared it between the first check and entering the block.
                synchronized (PaycodeSQLit.class) {
                    sqLiteDatabase = paycodeSQLit.mSQLiteDatabase;
                    if (sqLiteDatabase != null) {
                        if (!sqLiteDatabase.isOpen()) {
                            paycodeSQLit.mSQLiteDatabase = null;
                        }
                    }
                }
            }
        }
        return paycodeSQLit;
    }

    /**
     * Opens the database once through the helper and reuses the handle afterwards; after
     * getInstance clears a closed handle, the next call opens a fresh one here.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mSQLiteDatabase == null) {
            synchronized (PaycodeSQLit.class) {
                if (mSQLiteDatabase == null) {
                    mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
                }
            }
        }
        return mSQLiteDatabase;
    }


    /**
     * Reads the PAYCODE_COUNT column of the BATCH row with this batch id, matched by batch id
     * alone and not by wallet. The Future gives 0 when no row matches.
     */
    public Future<Integer> batchById(String batchId) {
        FutureTask<Integer> integerFutureTask = new FutureTask<>(() -> {
            BatchColumns batchColumns = BatchColumns.PAYCODE_COUNT;
            String s = "SELECT" +
                    " `" + batchColumns + "`" +
                    " FROM `BATCH` WHERE `" + BatchColumns.BATCH_ID + "`=?";
            Cursor cursor = getWritableDatabase().rawQuery(s, new String[]{batchId});
            int count = 0;
            try {
                // Only the first matching row is read; any further rows with the same batch id are
                // ignored.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow(batchColumns.name()));
                }
            } finally {
                ObjectX.autoClose(cursor);
            }
            return count;
        });
        // The task runs only when the background thread reaches it; calling get() on the returned
        // Future blocks until then.
        ASYNC_HANDLER.post(integerFutureTask);
        return integerFutureTask;
    }

    /**
     * Deletes every BATCH row of this wallet; the Future gives the number of rows removed.
     */
    public FutureTask<Integer> batchClearRecord() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> getWritableDatabase().delete("BATCH",
                String.format("`%s`=?", BatchColumns.WALLET_ID),
                new String[]{mWalletId}));
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }


    /**
     * Deletes this wallet's BATCH rows whose batch id is one of the given ids and gives the number
     * removed.
     */
    public Future<Integer> batchDeleteInvalid(String... batchs) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            List<String> strings = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            // Builds one placeholder per id; for three ids the text is "?,?,?" and the ids are
            // collected in the same order.
            for (int i = 0; i < batchs.length; i++) {
                builder.append(i < batchs.length - 1 ? "?," : "?");
                strings.add(batchs[i]);
            }
            // The wallet id goes in front because its placeholder comes first in the WHERE text;
            // for ids a, b the arguments are [walletId, a, b].
            strings.add(0, mWalletId);
            return getWritableDatabase().delete("BATCH",
                    String.format("`%s`=?" +
                            " AND `%s` IN(%s)", BatchColumns.WALLET_ID, BatchColumns.BATCH_ID, builder.toString()),
                    strings.toArray(new String[0]));
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Inserts one batch for this wallet and hands the new row id to the consumer on the main
     * thread, if one was given; the Future also gives the row id. SQLiteDatabase.insert returns -1
     * when the row could not be inserted.
     */
    public FutureTask<Long> batchInsert(BatchEntity batchEntity, Consumer<Long> consumer) {
        FutureTask<Long> futureTask = new FutureTask<>(() -> {
            long rowID = getWritableDatabase().insert("BATCH", null,
                    batchEntity.toContentValuesForNewInsert(mWalletId));
            // The callback is posted after the insert has finished, so the consumer always sees
            // the final row id; it runs on the main thread, not on the background one.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (consumer != null) {
                    consumer.accept(rowID);
                }
            });
            return rowID;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Lists this wallet's batches whose status is not INVALID, with every BATCH column. Newest or
     * oldest comes first according to asc, and limit 0 or less means no limit. When matchDate is
     * set, only batches whose expire time is later than now are kept.
     */
    public Future<List<BatchEntity>> batchListByNonInvalid(int limit, boolean matchDate, boolean asc) {
        FutureTask<List<BatchEntity>> futureTask = new FutureTask<>(() -> {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            // Columns are listed in enum declaration order, which is the order BatchEntity reads
            // from the cursor.
            BatchColumns[] batchColumnsArray = BatchColumns.class.getEnumConstants();
            for (int i = 0; i < batchColumnsArray.length; i++) {
                BatchColumns batchColumn = batchColumnsArray[i];
                builder.append("`").append(batchColumn).append("`");
                if (i < batchColumnsArray.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(" FROM `BATCH`");
            // With matchDate there are three placeholders (wallet, now, invalid status), otherwise
            // two (wallet, invalid status); the argument arrays below must keep this order.
            // Example: limit 5, matchDate true, asc false gives "... WHERE `WALLET_ID`=? AND
            // `EXPIRE_TIME`>? AND `USAGE_STATUS`!=? ORDER BY `CREATE_TIME` DESC LIMIT 5".
            builder.append(matchDate
                    ? String.format(" WHERE `%s`=? AND `%s`>? AND `%s`!=?", BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME, BatchColumns.USAGE_STATUS)
                    : String.format(" WHERE `%s`=? AND `%s`!=?",
                    BatchColumns.WALLET_ID, BatchColumns.USAGE_STATUS));
            builder.append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(asc ? "` ASC " : "` DESC ");
            // The limit is appended as a number, not bound, since it is an int.
            if (limit > 0) {
                builder.append(" LIMIT ").append(limit);
            }

            List<BatchEntity> batchEntityList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = matchDate
                        ? getWritableDatabase().rawQuery(builder.toString(), new String[]{mWalletId, currentTimeMillis(), String.valueOf(BatchStatus.INVALID.getStatus())})
                        : getWritableDatabase().rawQuery(builder.toString(), new String[]{mWalletId, String.valueOf(BatchStatus.INVALID.getStatus())});
                while (cursor != null && cursor.moveToNext()) {
                    BatchEntity batchEntity = new BatchEntity(cursor);
                    batchEntityList.add(batchEntity);
                }
            } catch (Exception e) {
                // Any error while querying or building entities ends the loop; the Future then
                // gives the rows read so far, possibly an empty list, instead of failing.
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return batchEntityList;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Same listing as batchListByNonInvalid but without the status filter, so INVALID batches are
     * included; matchDate adds only the expire-time condition, with arguments wallet and now.
     */
    public Future<List<BatchEntity>> batchTableFetchList(int limit, boolean matchDate, boolean asc) {
        FutureTask<List<BatchEntity>> futureTask = new FutureTask<>(() -> {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            BatchColumns[] batchColumnsArray = BatchColumns.class.getEnumConstants();
            for (int i = 0; i < batchColumnsArray.length; i++) {
                BatchColumns batchColumn = batchColumnsArray[i];
                builder.append("`").append(batchColumn).append("`");
                if (i < batchColumnsArray.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(" FROM `BATCH`");
            builder.append(matchDate
                    ? String.format(" WHERE `%s`=? AND `%s`>?", BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME)
                    : String.format(" WHERE `%s`=?", BatchColumns.WALLET_ID));
            builder.append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(asc ? "` ASC " : "` DESC ");
            if (limit > 0) {
                builder.append(" LIMIT ").append(limit);
            }

            List<BatchEntity> batchEntityList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = matchDate
                        ? getWritableDatabase().rawQuery(builder.toString(), new String[]{mWalletId, currentTimeMillis()})
                        : getWritableDatabase().rawQuery(builder.toString(), new String[]{mWalletId});
                while (cursor != null && cursor.moveToNext()) {
                    BatchEntity batchEntity = new BatchEntity(cursor);
                    batchEntityList.add(batchEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return batchEntityList;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Tells whether this wallet's newest batch, by create time, expires within five minutes.
     * Already expired batches count as within five minutes, and so does having no batch at all.
     */
    public Future<Boolean> batchTableHas5MinLastExpireTime() {
        FutureTask<Boolean> futureTask = new FutureTask<>(() -> {
            // Picks the single most recently created BATCH row of this wallet.
            String s = String.format("SELECT * FROM `%s` WHERE `%s`=? ORDER BY `%s` DESC LIMIT 1",
                    "BATCH", BatchColumns.WALLET_ID, BatchColumns.CREATE_TIME);
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase().rawQuery(s, new String[]{mWalletId});
                if (cursor != null && cursor.moveToNext()) {
                    BatchEntity batchEntity = new BatchEntity(cursor);
                    Date expireTimeDate = DATE_FORMAT.getValue().parse(batchEntity.getExpireTime());
                    long expireTime = expireTimeDate != null ? expireTimeDate.getTime() : 0L;
                    // The current time is formatted and parsed back so both sides are cut to whole
                    // seconds before they are subtracted. Example: expire time 4 minutes ahead
                    // gives 240000 ms, under the limit, so true; 10 minutes ahead gives 600000 ms,
                    // so false.
                    long distance = expireTime - DATE_FORMAT.getValue().parse(currentTimeMillis()).getTime();
                    // 300000 ms is five minutes; a negative distance (already expired) also
                    // returns true. If the expire time parsed to null, expireTime is 0, the
                    // distance is negative and the result is true.
                    return distance < 300000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            // Reached when the wallet has no batch or when parsing or querying throws, so both
            // cases answer true.
            return true;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Sets the usage status and update time of this wallet's batch with the given id; the Future
     * gives the number of rows changed.
     */
    public Future<Integer> batchUpdateStatus(BatchStatus status, String batchId) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            ContentValues values = new ContentValues();
            // The value keys are taken from PaycodeColumns, so their names have to match the BATCH
            // table's column names for this update to apply.
            values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
            values.put(PaycodeColumns.UPDATE_TIME.name(), currentTimeMillis());
            return getWritableDatabase().update("BATCH",
                    values,
                    String.format("%s=? AND `%s`=?", BatchColumns.WALLET_ID, BatchColumns.BATCH_ID),
                    new String[]{mWalletId, batchId});
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Starts a transaction on the background thread. SQLiteDatabase transactions belong to the
     * thread that began them, and every task here runs on that one thread, so writes posted after
     * this call fall inside the transaction. Each call needs a later endTransaction.
     */
    public Future<Integer> beginTransaction() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            getWritableDatabase().beginTransaction();
            return 0;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Deletes every CARD row of this wallet and gives the count removed.
     */
    public FutureTask<Integer> cardClearRecord() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> getWritableDatabase().delete("CARD",
                String.format("`%s`=?", CardColumns.WALLET_ID),
                new String[]{mWalletId}));
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Inserts each card for this wallet one row at a time, outside any transaction unless
     * beginTransaction was posted earlier. The row ids, -1 for any failed insert, are kept in
     * input order and passed together to the consumer on the main thread.
     */
    public FutureTask<Void> cardInsert(List<CardBean> cardBeanList, Consumer<List<Long>> consumer) {
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            List<Long> rowIDList = new ArrayList<>();
            for (CardBean cardBean : cardBeanList) {
                long rowID = sqLiteDatabase.insert("CARD", null, cardBean.toContentValuesForNewInsert(mWalletId));
                rowIDList.add(rowID);
            }
            // The consumer is invoked through ObjectX.safeRun on the main looper after all inserts
            // have run.
            new Handler(Looper.getMainLooper()).post(() -> ObjectX.safeRun(consumer, consumer1 -> {
                consumer1.accept(rowIDList);
            }));
            return null;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Drops every task still queued on the shared background handler, for all wallet instances and
     * not only this one, then closes this instance's database handle.
     */
    public void dispose() {
        // Tasks removed here never run, so any Future returned for them never completes and a
        // get() on it waits until its timeout, or forever without one.
        ASYNC_HANDLER.removeCallbacksAndMessages(null);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(null);

        // After the handle is closed, the next getInstance for this wallet clears it and the
        // following operation reopens it.
        ObjectX.autoClose(mSQLiteDatabase);
    }

    /**
     * Ends the transaction begun by beginTransaction. The work is committed only if
     * setTransactionSuccessful ran in between; otherwise it is rolled back.
     */
    public Future<Integer> endTransaction() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            getWritableDatabase().endTransaction();
            return 0;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Lists this wallet's cards with every CARD column, most recently used first; any query error
     * yields the cards read so far.
     */
    public Future<List<CardBean>> getCardList() {
        FutureTask<List<CardBean>> futureTask = new FutureTask<>(() -> {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            CardColumns[] cardColumnsArray = CardColumns.class.getEnumConstants();
            for (int i = 0; i < cardColumnsArray.length; i++) {
                CardColumns batchColumn = cardColumnsArray[i];
                builder.append("`").append(batchColumn).append("`");
                if (i < cardColumnsArray.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(" FROM `CARD`");
            builder.append(String.format(Locale.CHINA, " WHERE `%s`=?", CardColumns.WALLET_ID));
            // Sorting on the stored time text works because the fixed-width format orders like
            // time.
            builder.append(" ORDER BY `").append(CardColumns.LAST_USE_TIME).append("` DESC ");
            List<CardBean> cardBeanList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase().rawQuery(builder.toString(), new String[]{mWalletId});
                while (cursor != null && cursor.moveToNext()) {
                    CardBean cardBean = new CardBean(cursor);
                    cardBeanList.add(cardBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return cardBeanList;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Marks as INVALID every pay code of this wallet whose expire time has passed and whose status
     * is not USAGE, and gives the number updated. Codes already INVALID also match, so their
     * update time is refreshed.
     */
    public Future<Integer> paycodeCheckExpireTime() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            String s = String.format("SELECT `%s` FROM `%s` WHERE `%s`=? AND `%s`!=? AND `%s`<?",
                    PaycodeColumns.ID,
                    "PAYCODE",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME);
            // The first step only collects ids. Both steps run inside the same task, so no other
            // queued task runs between the select and the update.
            Cursor cursor = getWritableDatabase().rawQuery(s,
                    new String[]{
                            mWalletId,
                            String.valueOf(PaycodeStatus.USAGE.getStatus()),
                            currentTimeMillis()});
            List<String> idList = new ArrayList<>();
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name()));
                    idList.add(id);
                }
            } finally {
                ObjectX.autoClose(cursor);
            }
            // Without matches, no update runs; the placeholder list below would otherwise be
            // empty.
            if (idList.isEmpty()) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put(PaycodeColumns.UPDATE_TIME.name(), currentTimeMillis());
            values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < idList.size(); i++) {
                builder.append(i < idList.size() - 1 ? "?," : "?");
            }
            // The update matches by ID alone, but the ids were taken from this wallet's rows. For
            // three ids the clause is "`ID` IN(?,?,?)".
            return getWritableDatabase().update(
                    "PAYCODE",
                    values,
                    String.format("`%s` IN(%s)", PaycodeColumns.ID, builder.toString()),
                    idList.toArray(new String[0]));
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Deletes every PAYCODE row of this wallet and gives the count removed.
     */
    public FutureTask<Integer> paycodeClearRecord() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> getWritableDatabase().delete("PAYCODE",
                String.format("`%s`=?", PaycodeColumns.WALLET_ID),
                new String[]{mWalletId}));
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Counts this wallet's pay codes in one batch, in any status; the Future gives 0 on any error.
     */
    public Future<Integer> paycodeCountByBatchId(String batchId) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            Cursor cursor = null;
            try {
                String s = "SELECT" +
                        " COUNT(`" + PaycodeColumns.ID + "`)" +
                        " FROM " +
                        "PAYCODE" +
                        String.format(" WHERE `%s`=? AND `%s`=?",
                                PaycodeColumns.WALLET_ID,
                                PaycodeColumns.BATCH_ID);
                cursor = getWritableDatabase().rawQuery(s, new String[]{mWalletId, batchId});
                if (cursor != null && cursor.moveToNext()) {
                    // With no alias in the SQL, the result column is named after the expression
                    // text "COUNT(`ID`)", so the lookup uses the same text.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return 0;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Counts a batch's pay codes whose status equals the given status, or differs from it when
     * negate is set, with no second condition and no expiry check.
     */
    public Future<Integer> paycodeCountByBatchIdWithStatus(final String batchId,
                                                          final PaycodeStatus paycodeStatus, boolean negate) {
        return paycodeCountByBatchIdWithStatus(batchId, new PaycodeStatusWhere(paycodeStatus, negate), null, false);
    }

    /**
     * Counts this wallet's pay codes in a batch under one or two status conditions, each either
     * equal or not equal, and optionally only those not yet expired. A null target throws
     * NullPointerException at once on the calling thread, before anything is queued; temp may be
     * null.
     */
    public Future<Integer> paycodeCountByBatchIdWithStatus(final String batchId,
                                                          final PaycodeStatusWhere target,
                                                          final PaycodeStatusWhere temp,
                                                          boolean matchDate) {
        if (target == null) {
            throw new NullPointerException("查询条件不能是空");
        }
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            // Each branch below picks = or != for target first and then for temp. Example: target
            // negated on INVALID, temp not negated on DISPLAY, matchDate true gives "WALLET_ID=?
            // AND BATCH_ID=? AND USAGE_STATUS!=? AND USAGE_STATUS=? AND EXPIRE_TIME>?".
            String s = String.format(" WHERE `%s`=? AND ", PaycodeColumns.WALLET_ID);
            if (target.isNegate() && temp != null && temp.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`!=? AND `%s`!=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.USAGE_STATUS);
            } else if (!target.isNegate() && temp != null && !temp.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`=? AND `%s`=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.USAGE_STATUS);
            } else if (!target.isNegate() && temp != null && temp.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`=? AND `%s`!=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.USAGE_STATUS);
            } else if (target.isNegate() && temp != null && !temp.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`!=? AND `%s`=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.USAGE_STATUS);
            } else if (target.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`!=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS);
            } else if (!target.isNegate()) {
                s = String.format(" %s `%s`=? AND `%s`=?",
                        s, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS);
            }
            // The expiry condition is always last, so its argument must also be added last.
            if (matchDate) {
                s = String.format("%s AND `%s`>?", s, PaycodeColumns.EXPIRE_TIME);
            }
            Cursor cursor = null;
            try {
                String sql = "SELECT" +
                        " COUNT(`" + PaycodeColumns.ID + "`)" +
                        " FROM " +
                        "PAYCODE" +
                        s;
                // Arguments follow the placeholder order: wallet, batch, target status, temp
                // status if present, then now if matchDate.
                List<String> args = new ArrayList<>();
                args.add(mWalletId);
                args.add(batchId);
                args.add(String.valueOf(target.getStatus().getStatus()));
                if (temp != null) {
                    args.add(String.valueOf(temp.getStatus().getStatus()));
                }
                if (matchDate) {
                    args.add(currentTimeMillis());
                }
                cursor = getWritableDatabase().rawQuery(sql, args.toArray(new String[0]));
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return 0;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Counts this wallet's DISPLAY pay codes whose expire time is now or later; the bound is
     * inclusive, unlike the `>` used in the batch queries.
     */
    public Future<Long> paycodeCountByDisplay() {
        FutureTask<Long> futureTask = new FutureTask<>(() -> {
            Cursor cursor = null;
            try {
                String s = "SELECT" +
                        " COUNT(`" + PaycodeColumns.ID + "`)" +
                        " FROM " +
                        "PAYCODE" +
                        String.format(" WHERE `%s`=? AND `%s`=? AND `%s`>=?",
                                PaycodeColumns.WALLET_ID,
                                PaycodeColumns.USAGE_STATUS,
                                PaycodeColumns.EXPIRE_TIME);
                String time = currentTimeMillis();
                cursor = getWritableDatabase().rawQuery(s, new String[]{mWalletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), time});
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return 0L;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Counts this wallet's pay codes that are neither INVALID nor USAGE and have not expired, with
     * now itself counted as not expired.
     */
    public Future<Long> paycodeCountByNonUsageWithNonInvalid() {
        FutureTask<Long> futureTask = new FutureTask<>(() -> {
            Cursor cursor = null;
            try {
                String s = "SELECT" +
                        " COUNT(`" + PaycodeColumns.ID + "`)" +
                        " FROM " +
                        "PAYCODE" +
                        String.format(" WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                                PaycodeColumns.WALLET_ID,
                                PaycodeColumns.USAGE_STATUS,
                                PaycodeColumns.USAGE_STATUS,
                                PaycodeColumns.EXPIRE_TIME);
                String time = currentTimeMillis();
                cursor = getWritableDatabase().rawQuery(s, new String[]{
                        mWalletId,
                        String.valueOf(PaycodeStatus.INVALID.getStatus()),
                        String.valueOf(PaycodeStatus.USAGE.getStatus()),
                        time});
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return 0L;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Deletes one pay code by row id only, not limited to this wallet; the Future gives 0 or 1.
     */
    public Future<Integer> paycodeDeleteById(long rowID) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> getWritableDatabase().delete("PAYCODE",
                String.format("`%s`=?", PaycodeColumns.ID),
                new String[]{String.valueOf(rowID)}));
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Deletes pay codes by batch id. Null or empty ids are skipped. With excludeDisplay, only this
     * wallet's codes not in DISPLAY status are removed, within the given batches, or across all of
     * the wallet's batches when no usable id remains. Without it, the given batches' codes are
     * removed in every status and for any wallet, and no usable id means nothing is deleted.
     */
    public FutureTask<Integer> paycodeDeleteInvalid(boolean excludeDisplay, String... batchId) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            List<String> strings = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            // A comma goes before every placeholder except the first kept one, so ("", "b1", null,
            // "b2") gives "?,?" with arguments [b1, b2].
            for (int i = 0; i < batchId.length; i++) {
                if (!TextUtils.isEmpty(batchId[i])) {
                    builder.append(builder.length() > 0 ? ",?" : "?");
                    strings.add(batchId[i]);
                }
            }
            int del;
            if (excludeDisplay) {
                String where = strings.size() > 0 ?
                        String.format("`%s`=?" +
                                        " AND `%s`!=?" +
                                        " AND `%s` IN(%s)",
                                PaycodeColumns.WALLET_ID,
                                PaycodeColumns.USAGE_STATUS,
                                PaycodeColumns.BATCH_ID,
                                builder.toString())
                        : String.format("`%s`=?" +
                                " AND `%s`!=?", PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS);
                // The wallet id and DISPLAY status are inserted at the front after the batch ids
                // were collected, matching their placeholders, which come first in the WHERE text.
                strings.add(0, mWalletId);
                strings.add(1, String.valueOf(PaycodeStatus.DISPLAY.getStatus()));
                del = getWritableDatabase().delete("PAYCODE", where, strings.toArray(new String[0]));
            } else {
                // Without excludeDisplay and with no ids, the task returns 0 and deletes nothing.
                if (strings.size() > 0) {
                    String where = String.format("`%s` IN(%s)",
                            PaycodeColumns.BATCH_ID, builder.toString());
                    del = getWritableDatabase().delete("PAYCODE", where, strings.toArray(new String[0]));
                } else {
                    return 0;
                }
            }
            return del;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    public FutureTask<Integer> paycodeDeleteInvalid(String... batchId) {
        return paycodeDeleteInvalid(false, batchId);
    }

    /**
     * Picks the pay code to show for a batch: the newest unexpired DISPLAY code of this wallet in
     * that batch, or else the oldest unexpired UNUSED one. The Future gives null for an empty
     * batch id, when neither exists, or on error.
     */
    public Future<PaycodeEntity> paycodeDisplayByBatchId(String batchId) {
        FutureTask<PaycodeEntity> futureTask = new FutureTask<>(() -> {
            if (TextUtils.isEmpty(batchId)) {
                return null;
            }
            String sql = String.format("SELECT * FROM `%s` WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? ORDER BY `%s` DESC LIMIT 1",
                    "PAYCODE",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME,
                    PaycodeColumns.CREATE_TIME);
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase().rawQuery(sql, new String[]{mWalletId, batchId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), currentTimeMillis()});
                if (cursor != null && cursor.moveToNext()) {
                    return new PaycodeEntity(cursor);
                } else {
                    // The fallback sorts ascending, so the oldest unused code is chosen, while the
                    // first query takes the newest displayed one.
                    sql = String.format("SELECT * FROM `%s` WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? ORDER BY `%s` ASC LIMIT 1",
                            "PAYCODE",
                            PaycodeColumns.WALLET_ID,
                            PaycodeColumns.BATCH_ID,
                            PaycodeColumns.USAGE_STATUS,
                            PaycodeColumns.EXPIRE_TIME,
                            PaycodeColumns.CREATE_TIME);
                    // The first cursor is closed before the variable is reused; the finally block
                    // only closes the second.
                    ObjectX.autoClose(cursor);
                    cursor = getWritableDatabase().rawQuery(sql, new String[]{mWalletId, batchId, String.valueOf(PaycodeStatus.UNUSED.getStatus()), currentTimeMillis()});
                    if (cursor != null && cursor.moveToNext()) {
                        return new PaycodeEntity(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return null;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Inserts pay codes one row at a time; each entity supplies its own values, this instance's
     * wallet id is not added. The row ids, -1 for failures, go to the consumer on the main thread
     * in input order. The consumer is called with no null check, so a caller must pass one.
     */
    public FutureTask<Void> paycodeInsert(List<PaycodeEntity> paycodeEntityList, Consumer<List<Long>> consumer) {
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            List<Long> rowIDList = new ArrayList<>();
            for (PaycodeEntity paycodeEntity : paycodeEntityList) {
                long rowID = sqLiteDatabase.insert("PAYCODE", null, paycodeEntity.toContentValuesForNewInsert());
                rowIDList.add(rowID);
            }
            new Handler(Looper.getMainLooper()).post(() -> consumer.accept(rowIDList));
            return null;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Lists unexpired pay codes of this wallet that are neither USAGE nor INVALID, lowest row id
     * first; limit 0 or less returns them all.
     */
    public Future<List<PaycodeEntity>> paycodeListByOrderAesWithNonUsageWithNonInvalid(int limit) {
        FutureTask<List<PaycodeEntity>> futureTask = new FutureTask<>(() -> {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            PaycodeColumns[] paycodeColumnsArray = PaycodeColumns.class.getEnumConstants();
            for (int i = 0; i < paycodeColumnsArray.length; i++) {
                PaycodeColumns paycodeColumn = paycodeColumnsArray[i];
                builder.append("`").append(paycodeColumn).append("`");
                if (i < paycodeColumnsArray.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(" FROM PAYCODE");
            builder.append(String.format(" WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME));
            // Ordering is by row ID, so the earliest inserted codes come first regardless of
            // create time.
            builder.append(" ORDER BY `").append(PaycodeColumns.ID).append("` ASC ");
            if (limit > 0) {
                builder.append(" LIMIT ").append(limit);
            }

            List<PaycodeEntity> paycodeEntityList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase().rawQuery(builder.toString(), new String[]{
                        mWalletId,
                        String.valueOf(PaycodeStatus.USAGE.getStatus()),
                        String.valueOf(PaycodeStatus.INVALID.getStatus()),
                        currentTimeMillis()});
                while (cursor != null && cursor.moveToNext()) {
                    PaycodeEntity paycodeEntity = new PaycodeEntity(cursor);
                    paycodeEntityList.add(paycodeEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(cursor);
            }
            return paycodeEntityList;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Sets the status and update time of one pay code by row id, for any wallet; the Future gives
     * the number of rows changed.
     */
    public Future<Integer> paycodeUpdateById(PaycodeStatus status, long rowID) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
            values.put(PaycodeColumns.UPDATE_TIME.name(), currentTimeMillis());
            return getWritableDatabase().update("PAYCODE",
                    values,
                    String.format("`%s`=?", PaycodeColumns.ID),
                    new String[]{String.valueOf(rowID)});
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Runs the same status and update-time change as paycodeUpdateById, again matched by row id
     * only.
     */
    public Future<Integer> paycodeUpdateByIdWithStatus(PaycodeStatus status, long rowID) {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
            values.put(PaycodeColumns.UPDATE_TIME.name(), currentTimeMillis());
            return getWritableDatabase().update("PAYCODE",
                    values,
                    String.format("`%s`=?", PaycodeColumns.ID),
                    new String[]{String.valueOf(rowID)});
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Turns every DISPLAY pay code of this wallet into INVALID, expired or not, and gives the
     * count changed.
     */
    public Future<Integer> paycodeUpdateDisplayToInvalid() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
            values.put(PaycodeColumns.UPDATE_TIME.name(), currentTimeMillis());
            return getWritableDatabase().update("PAYCODE",
                    values,
                    String.format("`%s`=? AND `%s`=?",
                            PaycodeColumns.WALLET_ID,
                            PaycodeColumns.USAGE_STATUS),
                    new String[]{mWalletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus())});
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

    /**
     * Marks the current transaction for commit; it must be posted after beginTransaction and
     * before endTransaction, and the FIFO queue keeps that order when the calls are made in
     * sequence.
     */
    public Future<Integer> setTransactionSuccessful() {
        FutureTask<Integer> futureTask = new FutureTask<>(() -> {
            getWritableDatabase().setTransactionSuccessful();
            return 0;
        });
        ASYNC_HANDLER.post(futureTask);
        return futureTask;
    }

}
