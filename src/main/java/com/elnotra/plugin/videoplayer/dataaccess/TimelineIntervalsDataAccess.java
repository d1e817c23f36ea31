/*
 * Stores and queries timeline intervals, which are time ranges tied to a device and site with a
 * pending flag and a creation time, through the Android ContentResolver at the URI built in the
 * constructor. Every query and delete builds a selection string with ? placeholders and a matching
 * argument array, kept in the same order. getInterval fetches the rows that overlap a range, sorts
 * them and hands them to generateInterval, which walks them to find the first part of the range
 * not yet covered. merge folds a new range into the overlapping non-pending rows. readItem and
 * getValues convert between cursor rows and TimelineInterval objects.
 */
package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.elnotra.plugin.videoplayer.model.TimelineInterval;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.provider.NgaProvider;
import com.elnotra.plugin.videoplayer.provider.contract.TimelineIntervalColumns;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimelineIntervalsDataAccess extends DataAccess<TimelineInterval> {

    private static final String TAG = TimelineIntervalsDataAccess.class.getName();

    /**
     * Positions of the columns in a full row. Queries pass a null projection, so readItem reads by
     * these indices and they must follow the provider's column order.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_START_TS = 1;
    private static final int COLUMN_END_TS = 2;
    private static final int COLUMN_PENDING = 3;
    private static final int COLUMN_DEVICE_ID = 4;
    private static final int COLUMN_CREATION_TS = 5;
    private static final int COLUMN_SITE_ID = 6;

    private static final String START_TS = "start_ts";
    private static final String END_TS = "end_ts";
    private static final String PENDING = "pending";
    private static final String DEVICE_ID = "device_id";
    private static final String CREATION_TS = "creation_ts";
    private static final String SITE_ID = "site_id";

    public TimelineIntervalsDataAccess(final Context context) {
        super(context, TimelineIntervalColumns.TimelineIntervalItem.getContentUri(context, "timelineinterval"), null,
            NgaProvider.getAuthority(context));
    }



    /**
     * Deletes rows whose _ID is in the list and whose pending column equals the given flag. For a
     * null or empty list it returns -1 without a query, which is distinct from a count of 0
     * deleted rows.
     */
    private int delete(final List<TimelineInterval> intervals, final int pending)
    {
        if (intervals == null || intervals.isEmpty())
            return -1;

        final ContentResolver resolver = getContext().getContentResolver();
        int ret = -1;

        // One placeholder per id, followed by the pending flag
        final StringBuilder placeholders = new StringBuilder();
        // There is one slot per id plus a last slot for the flag. For three intervals, args holds
        // three ids and then the flag, matching "_id IN (?,?,?) AND pending=?".
        final String[] args = new String[intervals.size() + 1];
        for (int i = 0; i < intervals.size(); i++)
        {
            placeholders.append("?");
            args[i] = Integer.toString(intervals.get(i).getId());

            if (i != intervals.size()-1)
                placeholders.append(",");
        }
        args[intervals.size()] = Long.toString(pending);

        final StringBuilder where = new StringBuilder();
        where.append(BaseColumns._ID)
            .append(" IN (")
            .append(placeholders)
            .append(")")
            .append(" AND ")
            .append(PENDING)
            .append("=?");

        ret = resolver.delete(getUri(), where.toString(), args);

        return ret;
    }

    /**
     * Returns the first sub-range of [startTsIn, endTsIn] that is not covered, as {start, end}. It
     * returns null when none is found or when any exception is thrown. Example: for input
     * [100,1000] with rows [50,200] and [500,700], the first row moves the cursor to 201. The
     * second row opens the gap [201,499], and no stored row covers that gap, so [201,499] is
     * returned.
     */
    private Long[] generateInterval(final long startTsIn, final long endTsIn,
                        final String deviceId, final String siteId, final List<TimelineInterval> intervals)
    {
        // bestFit is the last row that was handled. newStartTs and newEndTs act as a cursor that
        // starts as an empty range at startTsIn.
        TimelineInterval bestFit = null;
        long newStartTs = startTsIn;
        long newEndTs = startTsIn;
        Long[] output = null;

        StringBuilder builder = new StringBuilder()
            .append("    Timeline interval input: [")
            .append(new Date(startTsIn))
            .append("(")
            .append(startTsIn)
            .append(") ,")
            .append(new Date(endTsIn))
            .append("(")
            .append(endTsIn)
            .append(")]");

        try {
            if (intervals != null && !intervals.isEmpty())
            {
                // Walks the sorted intervals looking for the first range not covered yet
                for (TimelineInterval interv: intervals)
                {
                    if (TimelineSession.doLog)
                    {
                        new StringBuilder("Intersection timeline interval: [")
                            .append(new Date(interv.getStartTs())).append("(")
                            .append(interv.getStartTs()).append("),")
                            .append(new Date(interv.getEndTs())).append("(")
                            .append(interv.getEndTs()).append(")]");
                    }
    
                    // This runs only before any row is handled. If the cursor lies inside the row,
                    // the cursor jumps just past the row's end.
                    if (bestFit == null && interv.getStartTs() <= newEndTs && newEndTs <= interv.getEndTs())
                    {
                        newStartTs = interv.getEndTs() + 1;
                        newEndTs = newStartTs;
                    }
                    else if (newEndTs <= interv.getStartTs())
                    {
                        // With no earlier row, the gap runs from the cursor up to one less than
                        // this row's start.
                        if (bestFit == null)
                        {
                            newStartTs = newEndTs;
                            newEndTs = interv.getStartTs() - 1;
                        }
                        else
                        {
                            // The gap runs between the previous row's end and this row's start. It
                            // exists only when at least one timestamp lies strictly between them.
                            if (bestFit.getEndTs() + 1 <= interv.getStartTs() -1)
                            {
                                newStartTs = bestFit.getEndTs() + 1;
                                newEndTs = interv.getStartTs() - 1;
                            }
                            else
                            {
                                // Adjacent or overlapping rows leave no gap, so the cursor moves
                                // past this row. An open-ended row, whose end is Long.MAX_VALUE,
                                // stops the walk, because adding 1 to its end would overflow.
                                final long bestEndTs = interv.getEndTs();
                                if (bestEndTs == Long.MAX_VALUE)
                                {
                                    break;
                                }
                                else
                                {
                                    newStartTs = bestEndTs + 1;
                                    newEndTs = bestEndTs + 1;
                                }
                            }
                        }
                        // Only a non-empty gap is checked. If no single stored row spans the gap,
                        // the gap is the answer and the walk stops.
                        if (newStartTs < newEndTs)
                        {
                            bestFit = interv;

                            if (!isIncluded(newStartTs, newEndTs, deviceId, siteId))
                                break;

                            // A gap that is already covered is skipped by moving the cursor past
                            // this row. For an open-ended row, the cursor is set to endTsIn as an
                            // empty range, so nothing is returned.
                            if (interv.getEndTs() != Long.MAX_VALUE)
                            {
                                newEndTs = newStartTs = interv.getEndTs() + 1;
                            }
                            else
                            {
                                newStartTs = endTsIn;
                                newEndTs = newStartTs;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // These rows lie behind the cursor and are not recorded as bestFit.
                        continue;
                    }

                    bestFit = interv;
                }
                // A non-empty cursor is returned as it stands. An empty cursor short of endTsIn
                // yields the tail [cursor, endTsIn], but only when the last handled row ends at or
                // before endTsIn.
                if (newStartTs < newEndTs)
                    output = new Long[] { newStartTs, newEndTs };
                else if (newStartTs == newEndTs && newEndTs < endTsIn)
                {
                    if (bestFit != null && bestFit.getEndTs() <= endTsIn)
                        output = new Long[] { newEndTs, endTsIn };
                }
            }
            else
            {
                // Overlap rows are found by their start or end lying within the range, so a single
                // row spanning the whole range is not in the list. This check catches that row,
                // and the full range is returned only when no such row exists.
                if (!isIncluded(newStartTs, endTsIn, deviceId, siteId))
                    output = new Long[]{newStartTs, endTsIn};
            }
        }
        catch (Exception ex)
        {
            Log.w(TAG, "Could not retrieve time interval: " + ex, ex);
        }

        if (output != null && TimelineSession.doLog)
            new StringBuilder("Generating timeline interval: [").append(new Date(output[0]))
                    .append("(").append(output[0]).append(") ,").append(new Date(output[1]))
                    .append("(").append(output[1]).append(")]");

        return output;
    }

    /**
     * Returns true when at least one row for the device and site starts at or before startTs and
     * ends at or after endTs, so that one row covers the whole range. A null cursor gives false.
     */
    private boolean isIncluded(final long startTs, final long endTs, final String deviceId, final String siteId)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        boolean ret = false;
        final Cursor cursor = resolver.query(getUri(), null, START_TS + " <= ? AND " + END_TS + " >= ? AND "
            + DEVICE_ID + "=? AND " + SITE_ID +"=?", new String[]{Long.toString(startTs), Long.toString(endTs), deviceId, siteId}, null);

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToNext())
            {
               ret = true;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns true when a row for the device and site covers [startTs, endTs] and differs from it
     * in at least one bound. The three OR branches allow either bound to be equal, but not both.
     * Example: a stored row [100,500] gives false for [100,500] and true for [100,400].
     */
    private boolean isStrictlyIncluded(final long startTs, final long endTs, final String deviceId, final String siteId)
    {
        final StringBuilder where = new StringBuilder()
            .append("((")
            .append(START_TS).append("<? AND ").append(END_TS)
                .append(">?) OR (")
            .append(START_TS).append("<=? AND ").append(END_TS)
                .append(">?) OR (")
            .append(START_TS).append("<? AND ").append(END_TS)
                .append(">=?)) AND ")
            .append(DEVICE_ID).append("=? AND ")
            .append(SITE_ID).append("=?");

        final ContentResolver resolver = getContext().getContentResolver();
        boolean ret = false;

        final String strStartTS = Long.toString(startTs);
        final String strEndTs = Long.toString(endTs);
        final Cursor cursor = resolver.query(getUri(), null, where.toString(), new String[]{strStartTS, strEndTs, strStartTS, strEndTs,
            strStartTS, strEndTs, deviceId, siteId}, null);

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToNext())
            {
                ret = true;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Matches on end_ts alone, so rows of every device and site with that end are removed.
     */
    public int delete(final long endTs)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return  resolver.delete(getUri(), END_TS + "=?",
            new String[]{Long.toString(endTs)});
    }

    /**
     * Strict mode, so rows whose bounds lie within the range inclusively are deleted.
     */
    public int delete(final long startTs, final long endTs, final String deviceId, final String siteId)
    {
        return delete(startTs, endTs, deviceId, siteId, true);
    }

    public int delete(final long startTs, final long endTs, final String deviceId, final String siteId,
                      final boolean strict)
    {
        final ContentResolver resolver = getContext().getContentResolver();

        // Strict mode turns the comparisons into >= and <=, which deletes rows lying inside the
        // range including its bounds. Non-strict mode uses > and <, which spares rows that touch
        // either bound.
        final String equalsSymbol = strict ? "=" : "";

        return  resolver.delete(getUri(), START_TS + " >" + equalsSymbol + " ? AND "
                + END_TS + "<" + equalsSymbol + " ? AND " + DEVICE_ID + "= ? AND " + SITE_ID + "= ?",
            new String[]{Long.toString(startTs), Long.toString(endTs), deviceId, siteId});

    }

    public int delete(final long endTs, final String deviceId)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return  resolver.delete(getUri(), END_TS + "=? AND " + DEVICE_ID +"=?",
            new String[]{Long.toString(endTs), deviceId});
    }

    public int delete(final TimelineInterval interval)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return resolver.delete(getUri(), BaseColumns._ID + "=?", new String[]{Integer.toString(interval.getId())});
    }

    /**
     * Removes pending rows created at least one minute ago. With the current time at 600000 ms,
     * rows with pending 1 and creation_ts up to 540000 are deleted.
     */
    public int deleteExpired()
    {
        final long minute = 60*1000;
        final long expired = System.currentTimeMillis() - minute;
        final ContentResolver resolver = getContext().getContentResolver();

        return resolver.delete(getUri(), PENDING + "=? AND " + CREATION_TS  + "<=?",
            new String[]{Integer.toString(1), Long.toString(expired)});
    }

    /**
     * Removes every row, of any device or site, that ends at or after startTs.
     */
    public int deleteFutures(final long startTs)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return resolver.delete(getUri(), END_TS +">=?", new String[]{Long.toString(startTs)});
    }

    /**
     * Removes every row, of any device or site, that starts before ts.
     */
    public int deleteOlderThan(final long ts)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return resolver.delete(getUri(), START_TS + "<?", new String[]{Long.toString(ts)});
    }


    public int deletePending()
    {
        final ContentResolver resolver = getContext().getContentResolver();
        // The pending flag is stored as 1 or 0 by getValues, so 1 selects pending rows.
        return resolver.delete(getUri(), PENDING + "=?", new String[]{Integer.toString(1)});
    }

    public int deletePending(final String deviceId, final String siteId)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        final StringBuilder where = new StringBuilder()
            .append(PENDING).append("=? AND ")
            .append(DEVICE_ID).append("=? AND ")
            .append(SITE_ID).append("=?");

        return resolver.delete(getUri(), where.toString(),
            new String[]{Integer.toString(1), deviceId, siteId});
    }

    /**
     * Returns the first row whose end, device and site all match, or null. A null cursor, an empty
     * result or a ParseException all lead to null. merge passes Long.MAX_VALUE here to look for an
     * open-ended row.
     */
    public TimelineInterval get(final long endTs, final String deviceId, final String siteId)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        TimelineInterval interval = null;

        final StringBuilder query = new StringBuilder()
                .append(END_TS).append("=? AND ")
                .append(DEVICE_ID).append("=? AND ")
                .append(SITE_ID).append("=?");

        final Cursor cursor = resolver.query(getUri(), null, query.toString(),
                new String[]{Long.toString(endTs), deviceId, siteId}, null);

        if (cursor != null && !cursor.isClosed())
        {
            try
            {
                if (cursor.moveToNext())
                {
                    interval = readItem(cursor);
                }
            }
            catch(ParseException exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                cursor.close();
            }
        }
        return interval;
    }

    /**
     * Returns rows whose start or end falls inside [startTsIn, endTsIn], inclusive because BETWEEN
     * includes both bounds. Rows that fail to parse are skipped, and a null cursor gives an empty
     * list, so the result is never null.
     */
    public List<TimelineInterval> getIntersectionIntervals(final long startTsIn, final long endTsIn,
                                                           final String deviceId, final String siteId)
    {
        final List<TimelineInterval> output = new ArrayList<>();
        final ContentResolver resolver = getContext().getContentResolver();

        final Cursor cursor = resolver.query(getUri(), null,
            "(" + START_TS + " BETWEEN ? AND ? OR " + END_TS + " BETWEEN ? AND ?) AND "
                + DEVICE_ID + "=? AND " + SITE_ID +" =?",
            new String[]{Long.toString(startTsIn), Long.toString(endTsIn), Long.toString(startTsIn), Long.toString(endTsIn),
                deviceId, siteId}, null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                try
                {
                    final TimelineInterval interv = readItem(cursor);
                    output.add(interv);
                }
                catch(ParseException e)
                {
                    if (TimelineSession.doLog)
                        Log.e(TAG, ".loadList # Could not read item: " + e);
                }
            }
            cursor.close();
        }
        return output;
    }

    /**
     * Works the same as the overload above, but also filters on the pending column, which must
     * equal the given flag.
     */
    public List<TimelineInterval> getIntersectionIntervals(final long startTsIn, final long endTsIn,
                                                           final String deviceId, final String siteId, final int pending)
    {
        final List<TimelineInterval> output = new ArrayList<>();
        final StringBuilder query = new StringBuilder()
            .append("(").append(START_TS).append(" BETWEEN ? AND ? OR ")
            .append(END_TS).append(" BETWEEN ? AND ?) AND ")
            .append(DEVICE_ID).append("=? AND ")
            .append(PENDING).append("=? AND ")
            .append(SITE_ID).append("=?");

        final ContentResolver resolver = getContext().getContentResolver();

        final Cursor cursor = resolver.query(getUri(), null, query.toString(),
            new String[]{Long.toString(startTsIn), Long.toString(endTsIn), Long.toString(startTsIn), Long.toString(endTsIn),
                deviceId, Integer.toString(pending), siteId}, null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                try
                {
                    final TimelineInterval interv = readItem(cursor);
                    output.add(interv);
                }
                catch(ParseException e)
                {
                    if (TimelineSession.doLog)
                        Log.e(TAG, ".loadList # Could not read item: " + e);
                }
            }
            cursor.close();
        }
        return output;
    }


    public Long[] getInterval(final long startTs, final long endTs, final String deviceId, final String siteId)
    {

        final List<TimelineInterval> intersections  = getIntersectionIntervals(startTs, endTs, deviceId, siteId);
        // generateInterval walks the rows in list order, so its result depends on the order this
        // comparator gives.
        Collections.sort(intersections, new TimelineInterval.IntervalComparator());

        return generateInterval(startTs, endTs, deviceId, siteId, intersections);
    }

    public Long[] getInterval(final long startTs, final long endTs, final String deviceId, final String siteId,
                              final int pending)
    {

        final List<TimelineInterval> intersections  = getIntersectionIntervals(startTs, endTs, deviceId, siteId, pending);
        Collections.sort(intersections, new TimelineInterval.IntervalComparator());

        return generateInterval(startTs, endTs, deviceId, siteId, intersections);
    }

    /**
     * The _ID column is not written. pending is stored as 1 or 0, which matches the == 1 test in
     * readItem.
     */
    @Override
    public ContentValues getValues(final TimelineInterval item)
    {
        final ContentValues values = new ContentValues();

        values.put(START_TS, item.getStartTs());
        values.put(END_TS, item.getEndTs());
        values.put(PENDING, item.isPending() ? 1 : 0);
        values.put(DEVICE_ID, item.getDeviceId());
        values.put(CREATION_TS, item.getCreationTs());
        values.put(SITE_ID, item.getSiteId());

        return values;
    }

    /**
     * Returns true when any row for the device and site starts at or after startTs.
     */
    public boolean hasNext(final long startTs, final String deviceId, final String siteId)
    {
        boolean ret = false;
        final ContentResolver resolver = (getContext().getContentResolver());

        final Cursor cursor = resolver.query(getUri(), null, START_TS + " >= ? AND " + DEVICE_ID + "=? AND "
            + SITE_ID + "=?", new String[]{Long.toString(startTs), deviceId, siteId}, null);

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToNext())
            {
                ret = true;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Merges the given interval with the stored intervals of the device and site.
     *
     * @param startTsIn start of the interval
     * @param endTsIn   end of the interval
     * @param deviceId  Camera's identifier.
     * @param siteId    site identifier
     */
    public void merge(final long startTsIn, final long endTsIn, final String deviceId, final String siteId)
    {
        // These locals widen to the union of the overlapping rows in the else branch.
        long startTs = startTsIn;
        long endTs = endTsIn;


        long start = System.currentTimeMillis();

        final TimelineInterval newInterval = new TimelineInterval.Builder(startTs, endTs, false,
            deviceId).siteId(siteId).build();

        // The new range lies within one stored row, so rows that sit wholly inside the range are
        // deleted. A row then takes the new bounds, with pending false. If an open-ended row
        // exists, the rows ending at Long.MAX_VALUE are the ones updated; otherwise the rows
        // ending at endTs are updated.
        if (isStrictlyIncluded(startTs, endTs, deviceId, siteId))
        {
            delete(startTs, endTs, deviceId, siteId);

            if (get(Long.MAX_VALUE, deviceId, siteId) != null)
            {
                update(newInterval, Long.MAX_VALUE);
            }
            else
            {
                update(newInterval, endTs);
            }
            new StringBuilder("Elapsed time for appending: ").append(System.currentTimeMillis() - start).append("ms");
        }
        else
        {
            // Any row of the device ending at endTs is first rewritten to the new bounds with
            // pending false. That row then falls within the intersection query below and is merged
            // with the others.
            update(newInterval, endTs);
            // Only non-pending rows are merged. Example: a new range [300,600] with rows [100,350]
            // and [550,900] widens to [100,900]. Both rows are deleted, and [100,900] is inserted.
            final List<TimelineInterval> intersections = getIntersectionIntervals(startTs, endTs, deviceId, siteId, 0);

            // merge intervals
            for (final TimelineInterval interv: intersections)
            {
                if (interv.getEndTs() > endTs)
                    endTs = interv.getEndTs();

                if (interv.getStartTs() < startTs)
                    startTs = interv.getStartTs();
            }
            if (!intersections.isEmpty())
                delete(intersections,0);

            final TimelineInterval  mergedInterval = new TimelineInterval.Builder(startTs, endTs,
                false, deviceId).siteId(siteId).build();

            insert(mergedInterval);

            new StringBuilder("Elapsed time for appending: ").append(System.currentTimeMillis() - start).append("ms");
        }
    }

    @Override
    protected TimelineInterval readItem(final Cursor cursor) throws ParseException
    {
        // Converts the stored 1 or 0 back to a boolean, and reads every column by its fixed index.
        final TimelineInterval.Builder builder = new TimelineInterval.Builder(cursor.getLong(COLUMN_START_TS),
            cursor.getLong(COLUMN_END_TS), cursor.getInt(COLUMN_PENDING) == 1, cursor.getString(COLUMN_DEVICE_ID));

        return builder.creationTs(cursor.getLong(COLUMN_CREATION_TS)).id(cursor.getInt(COLUMN_ID))
            .siteId(cursor.getString(COLUMN_SITE_ID)).build();
    }


    /**
     * Rewrites every row whose end_ts equals oldEndTs and whose device matches the interval's,
     * using all the values from getValues. It returns the number of rows changed.
     */
    public int update(final TimelineInterval interval, final long oldEndTs)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        return resolver.update(getUri(), getValues(interval), END_TS + "=? AND " + DEVICE_ID +
            "=?", new String[]{Long.toString(oldEndTs), interval.getDeviceId()});
    }

}
