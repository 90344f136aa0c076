package com.google.android.syncadapters.contacts;

import android.os.Process;
import android.util.Log;
import android.util.Pair;

import com.google.wireless.gdata2.client.AuthenticationException;
import com.google.wireless.gdata2.client.ForbiddenException;
import com.google.wireless.gdata2.client.GDataServiceClient;
import com.google.wireless.gdata2.client.HttpException;
import com.google.wireless.gdata2.client.QueryParams;
import com.google.wireless.gdata2.client.ResourceGoneException;
import com.google.wireless.gdata2.client.ResourceNotModifiedException;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.data.Feed;
import com.google.wireless.gdata2.parser.GDataParser;
import com.google.wireless.gdata2.parser.ParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

/**
 * GDataFeedFetcher fetches the feed and reports the entries in it to the
 * consumer.
 */
public class GDataFeedFetcher implements Runnable {

    /**
     * This is non-null only while run() executes. close() interrupts it.
     */
    private volatile Thread mThread;

    /**
     * This latch is counted down by the reading thread when it has parsed
     * the feed envelope (and updated totalResults/itemsPerPage), or when
     * the fetch ends without that.
     */
    private final CountDownLatch mEnvelopeParsedLatch = new CountDownLatch(1);

    private final String mLogTag;
    private final BlockingQueue<Pair<Integer, Entry>> mEntryQueue;
    private final String mFeedUrl;
    private final String mAuthToken;
    protected final GDataServiceClient mClient;
    private final Pair<Integer, Entry> mEntryEndMarker;
    private final Class mEntryClass;

    /** thread safe */
    private volatile Feed mFeed;
    private volatile boolean mConnectionFailed;
    private volatile int mNumUnparsableEntries;
    private volatile boolean mUnparsableFeed;
    private volatile boolean mAuthenticationFailed;
    private volatile boolean mResumptionFailed;
    private volatile boolean mPartialSyncUnavailable;
    protected final ContactsProto.FeedState mFeedSyncState;
    private volatile boolean mForcedClosed;
    private volatile long mRetryAfter;
    private volatile boolean mResourceUnavailable;
    private int mMaxResults;

    /**
     * Constructor
     * 
     * @param entryQueue the blocking queue where the fetched entries are added.
     * @param entryClass the class of entries in the feed to be fetched.
     */
    public GDataFeedFetcher(String logTag, GDataServiceClient client,
            Class entryClass, BlockingQueue<Pair<Integer, Entry>> entryQueue,
            Pair<Integer, Entry> endMarker, String feedUrl, String authToken,
            ContactsProto.FeedState feedSyncState, int maxResults) {
        mLogTag = logTag;
        mEntryQueue = entryQueue;
        mFeedUrl = feedUrl;
        mAuthToken = authToken;
        mClient = client;
        mEntryEndMarker = endMarker;
        mEntryClass = entryClass;

        mFeed = null;
        mConnectionFailed = false;
        mNumUnparsableEntries = 0;
        mUnparsableFeed = false;
        mAuthenticationFailed = false;
        mResumptionFailed = false;
        mPartialSyncUnavailable = false;
        mFeedSyncState = feedSyncState;
        mForcedClosed = false;
        mRetryAfter = 0;
        mResourceUnavailable = false;
        // maxResults is the page size sent to the server, so it must be at least 1.
        if (maxResults <= 0) {
            throw new IllegalArgumentException("maxResults cannot be zero or negative");
        }
        mMaxResults = maxResults;
    }

    @Override
    public void run() {
        mThread = Thread.currentThread();
        // The fetch runs at background priority so it does not compete with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            fetchFeed();
        } catch (InterruptedException ie) {
            // already closed
        } finally {
            mThread = null;
            // Forced closes are always logged. Normal ends are logged only at verbose level.
            if (mForcedClosed || Log.isLoggable(mLogTag, Log.VERBOSE)) {
                Log.v(mLogTag, "GDataFeedFetcher thread ended: " +
                        "mForcedClosed is " + mForcedClosed);
            }
        }
    }

    /**
     * Interrupts the data fetch thread. Once closed, no end marker is posted
     * on the in-memory queue used to communicate with the outside caller.
     */
    public void close() {
        Thread thread = mThread;
        // The flag is set before the interrupt so the fetch loop and run() observe it once the
        // interrupt lands. Before run() starts it stops the fetch after its first request.
        mForcedClosed = true;
        // The thread is null before run() starts or after it ends, and is then not interrupted.
        if (thread != null) {
            thread.interrupt();
        }
    }

    protected QueryParams getQueryParams() {
        return getQueryParams(false /* no explicit incremental arg provided */);
    }

    /**
     * Builds the query parameters used to fetch the feed. For an incremental sync,
     * unless noIncremental is set, only entries updated since the last feed update
     * time (including deleted ones) are requested.
     */
    protected QueryParams getQueryParams(boolean noIncremental) {
        QueryParams queryParams = mClient.createQueryParams();
        queryParams.setMaxResults(mMaxResults);
        // Paging and resuming by start index rely on the server returning entries in this fixed
        // order.
        queryParams.setParamValue("orderby", "lastmodified");
        queryParams.setParamValue("sortorder", "ascending");
        boolean doIncrementalSync = mFeedSyncState.getDoIncrementalSync();
        String updatedMin = mFeedSyncState.getFeedUpdatedTime();
        if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
            Log.v(mLogTag, "feedFetch, incremental " + doIncrementalSync
                    + ", updatedMin " + updatedMin + ",  feed " + mFeedUrl);
        }

        // only get updated entities
        if (doIncrementalSync && !noIncremental) {
            queryParams.setUpdatedMin(updatedMin);
            queryParams.setParamValue("requirealldeleted", "true");
            queryParams.setParamValue("showdeleted", "true");
        }
        return queryParams;
    }

    private void fetchFeed() throws InterruptedException {
        boolean end = false;  // assume there are more
        String expectedFirstId = null;
        int feedIndex = 1;
        QueryParams queryParams = getQueryParams();

        if (mFeedSyncState.hasIndexOfLastFetched()) {
            expectedFirstId = mFeedSyncState.getIdOfLastFetched();
            // On resume, the saved index is requested again and its entry must match the saved id
            // before the rest of the feed is trusted. That entry is queued again under the same
            // index.
            feedIndex = mFeedSyncState.getIndexOfLastFetched();
            queryParams.setStartIndex(feedIndex);
            Log.d(mLogTag, "resuming download from index " + feedIndex
                    + ", id " + expectedFirstId);
        }
        // The first read increments count to the index of the entry just read.
        int count = feedIndex - 1;  // entries numbering starts at 1
        try {
            do {
                String url = queryParams.generateQueryUrl(mFeedUrl);
                if (Log.isLoggable(mLogTag, Log.DEBUG)) {
                    Log.v(mLogTag, "Starting to make a new fetch request for feed " +
                            "url: " + url + " with MaxResults: " + mMaxResults);
                }
                GDataParser parser = mClient.getParserForFeed(mEntryClass, url,
                        mAuthToken, null);
                String lastIdSeen = null;

                try {
                    mFeed = parser.parseFeedEnvelope();
                    // Waiters are released as soon as totalResults and itemsPerPage are available,
                    // before any entry is read.
                    mEnvelopeParsedLatch.countDown();
                    int totalResults = mFeed.getTotalResults();
                    int itemsPerPage = mFeed.getItemsPerPage();
                    if (Log.isLoggable(mLogTag, Log.DEBUG)) {
                        Log.v(mLogTag, "Got totalResults = " + totalResults);
                        Log.v(mLogTag, "Got itemsPerPage = " + itemsPerPage);
                    }
                    int itemsRead = 0;

                    while (mForcedClosed || parser.hasMoreData()) {
                        if (mForcedClosed) {
                            // stop fetching the feed altogether
                            end = true;
                            break;
                        }

                        // Both counters advance even when the entry fails to parse, so count keeps
                        // tracking feed positions.
                        ++count;
                        ++itemsRead;

                        Entry entry = null;

                        try {
                            entry = parser.readNextEntry(null /* inst */);

                            if (expectedFirstId != null) {
                                // if the expectedFirstId is not null then the first entry
                                // in the feed must be equal to the expectedFirstId or we
                                // will have to abort the resumption.
                                if (!expectedFirstId.equals(entry.getId())) {
                                    Log.d(mLogTag, "Expected the first id to be " + expectedFirstId
                                            + " but instead read "
                                            + entry
                                            + ", abandoning resumption of feed "
                                            + url);

                                    // this is a resumption failure we just stop parsing
                                    mResumptionFailed = true;
                                    // declaring end got fetched
                                    end = true;
                                    break;
                                } else {
                                    if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
                                        Log.v(mLogTag, "ExpectedFirstId is correct");
                                    }

                                    // good enough, set the expectedFirstId to null so
                                    // that resume-fail check is not done on the other
                                    // entries in the feed.
                                    expectedFirstId = null;
                                }
                            }

                            // if it is not the last entry of the page
                            // or if it is the last entry of the feed
                            if (itemsRead < itemsPerPage || count == totalResults) {
                                if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
                                    Log.v(mLogTag, "enqueing entry " + entry.getId());
                                }

                                // send handler the entry, also add the index of this entry
                                // within the feed so the index can be saved to resume.
                                mEntryQueue.put(Pair.create(count, entry));
                            }

                            lastIdSeen = entry.getId();
                            // done with processing this entry, will be proceeding
                            // with reading the next entry if any
                        } catch (ParseException pe) {
                            // A bad entry is skipped and counted, and the rest of the page is
                            // still read.
                            Log.d(mLogTag, "parse error, ignoring entry", pe);
                            mNumUnparsableEntries++;
                        }
                    }

                    // all the entries are read
                    // end=true, means we are done
                    // end=false, means we have another page in the feed to download

                    // if we already fetched count that is equal to totalResults
                    // then we are done, by setting end=true.
                    if (!end) {
                        // A short or empty page is the last one, even when count is still below
                        // totalResults.
                        end = (count >= totalResults || itemsRead < itemsPerPage);
                    }
                } finally {
                    // The parser is closed whether the page finished, broke early or threw.
                    parser.close();
                }
                if (!end) {
                    // This is null when no entry on the page parsed, and then the next page's
                    // first entry is not checked.
                    expectedFirstId = lastIdSeen;
                    if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
                        Log.v(mLogTag, "Updated expectedFirstId to: " + expectedFirstId);
                    }
                    // The next page starts at the last index read, so its first entry should carry
                    // expectedFirstId. If it does not, the server's ordering has shifted and the
                    // fetch is ended as a resumption failure.
                    queryParams.setStartIndex(count);
                    // This undoes the increment the re-read entry will get, so queued indexes stay
                    // equal to feed positions.
                    --count; // the first entry on the next page is about to be re-read
                }
                // loop if there are more pages of data to read
            } while (!end);
        } catch (ParseException e) {
            Log.d(mLogTag, "parse error, ignoring rest of feed", e);
            mUnparsableFeed = true;
        } catch (IOException ioe) {
            Log.d(mLogTag, "IO error, ignoring rest of feed", ioe);
            mConnectionFailed = true;
        } catch (HttpException hte) {
            Log.d(mLogTag, "Http error, ignoring rest of feed", hte);
            int statusCode = hte.getStatusCode();
            // Each status maps to one flag the caller reads after the thread ends. 401 is an auth
            // failure, 410 means partial sync is unavailable, 503 records the retry-after value,
            // and anything else counts as an unparsable feed.
            switch (statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    mAuthenticationFailed = true;
                    break;
                }

                case HttpURLConnection.HTTP_GONE: {
                    mPartialSyncUnavailable = true;
                    break;
                }

                case HttpURLConnection.HTTP_UNAVAILABLE: {
                    mRetryAfter = hte.getRetryAfter();
                    mResourceUnavailable = true;
                    break;
                }

                default: {
                    mUnparsableFeed = true;
                    break;
                }
            }
        } catch (AuthenticationException ae) {
            Log.d(mLogTag, "Authentication error, ignoring rest of feed", ae);
            mAuthenticationFailed = true;
        } catch (ResourceNotModifiedException rnme) {
            // we will ignore this fetch and not modify our state.
            Log.d(mLogTag, "ResourceNotModifiedException, ignoring rest of feed", rnme);
        } catch (ForbiddenException fe) {
            mUnparsableFeed = true;
            Log.d(mLogTag, "ForbiddenException, ignoring rest of feed", fe);
        } catch (ResourceGoneException rge) {
            Log.d(mLogTag, "ResourceGoneException, ignoring rest of feed", rge);
            mPartialSyncUnavailable = true;
        } finally {
            if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
                int numEntries = mFeed != null ? mFeed.getItemsPerPage() : 0;
                Log.v(mLogTag, "finished fetching " + count + " out of " + numEntries +
                        " entries, adding the end marker");
            }
            // A second countDown is a no-op. This one releases waiters when the fetch failed
            // before any envelope was parsed.
            mEnvelopeParsedLatch.countDown();
            // A forced close posts no end marker. The thread is interrupted then, so a blocking
            // put would throw instead of returning.
            if (!mForcedClosed) mEntryQueue.put(mEntryEndMarker);
        }
    }

    public boolean isAuthenticationFailed() {
        return mAuthenticationFailed;
    }

    public int getNumUnparsableEntries() {
        return mNumUnparsableEntries;
    }

    public Feed getFeed() {
        return mFeed;
    }

    public boolean isPartialSyncUnavailable() {
        return mPartialSyncUnavailable;
    }

    public boolean isUnparsableFeed() {
        return mUnparsableFeed;
    }

    public boolean isConnectionFailed() {
        return mConnectionFailed;
    }

    /**
     * Return true if the feed could not be resumed.
     */
    public boolean resumptionFailed() {
        return mResumptionFailed;
    }

    public boolean isResourceUnavailable() {
        return mResourceUnavailable;
    }

    public long getRetryAfter() {
        return mRetryAfter;
    }
}
