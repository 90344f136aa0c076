/*
 * Queries the People API for reverse lookup in three ways: it looks up profiles by phone number,
 * fetches one person by id, and downloads photos. Each public entry point sets the data source on
 * the StatefulLogRequest and gets an OAuth token for its scope. It then builds a URL with request
 * masks and issues a GET through HttpFetcher. On an AuthException it invalidates that scope's
 * token and retries once. Failures set a result type on the request and return null; only
 * imageLookup lets an IOException escape. Phone lookups keep only DOMAIN_PROFILE results, and id
 * lookups turn the first returned person into a ContactEntry.
 */
package com.google.android.syncadapters.contacts.reverselookup;

import android.accounts.Account;
import android.content.Context;
import android.net.TrafficStats;
import android.util.Pair;

import com.google.android.syncadapters.contacts.util.AuthException;
import com.google.android.syncadapters.contacts.util.GalClearcutLogger;
import com.google.android.syncadapters.contacts.util.GoogleAuthTokenFetcher;
import com.google.android.syncadapters.contacts.util.HttpFetcher;
import com.google.android.syncadapters.contacts.util.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.wireless.gdata2.contacts.data.ContactEntry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleApiClient {
    private static final String TAG = "PeopleApiClient";

    private static final String[] SCOPES =
            new String[] { "https://www.googleapis.com/auth/peopleapi.readonly" };
    private static final String SCOPE_STR = "oauth2:" + Joiner.on(' ').join(SCOPES);

    private static final String[] IMAGE_SCOPES =
            new String[] { "https://www.googleapis.com/auth/plus.contactphotos"};
    /**
     * Photos use a separate scope string, so invalidating the image token leaves the People API
     * token untouched, and the reverse also holds.
     */
    private static final String IMAGE_SCOPE_STR = "oauth2:" + Joiner.on(' ').join(IMAGE_SCOPES);

    private static HashMap<String, String> sTokens = Maps.newHashMap();
    private static HashMap<String, String> sImageTokens = Maps.newHashMap();

    /**
     * Accepts an entry only when its container types contain exactly "DOMAIN_PROFILE"; null types
     * are rejected. For example, {"PROFILE", "DOMAIN_PROFILE"} passes and {"PROFILE"} does not.
     */
    private static final Predicate<PhoneNumberInfoImpl> GAL_PREDICATE =
            new Predicate<PhoneNumberInfoImpl>() {
                @Override
                public boolean apply(PhoneNumberInfoImpl info) {
                    final String[] types = info.getContainerTypes();
                    if (types == null){
                        return false;
                    }

                    for (int i = 0; i < types.length; i++) {
                        if ("DOMAIN_PROFILE".equals(types[i])) {
                            return true;
                        }
                    }

                    return false;
                }
            };

    /**
     * Looks up the given phone number and keeps only domain profile results.
     *
     * @return No result returns null, otherwise returns the set of phone numbers.
     */
    public PhoneNumberInfoImpl[] lookupByPhoneNumber(Context context, Account account,
            String phoneNumber, String defaultRegion,
            GalClearcutLogger.StatefulLogRequest request) {

        // These checks run outside the try, so a null phone number or account throws
        // NullPointerException to the caller instead of being logged as an auth failure.
        Preconditions.checkNotNull(phoneNumber);
        Preconditions.checkNotNull(account);

        try {
            // The data source is set once, and the retry reuses the same request object, so the
            // result type written by the last attempt is the one that remains.
            request.setDataSource(2);
            return doLookup(context, account, phoneNumber, defaultRegion, request);
        } catch (AuthException e) {
            Log.i(TAG, "Authentication error. Already invalidated auth token and retried. "
                    + "Aborting lookup.");
            // The SCOPE_STR token is invalidated before the single retry. A second AuthException
            // records result type 5 and falls through to return null.
            invalidateToken(context, account);
            try {
                return doLookup(context, account, phoneNumber, defaultRegion, request);
            } catch (AuthException e2) {
                request.setResultType(5);
                Log.e(TAG, "Tried again but still got auth error during phone number lookup.", e);
            }
        }
        // Reached only after two auth failures; other failures return null directly from doLookup
        // with their own result type.
        return null;
    }

    /**
     * Download profile image or thumbnail image using protected container URL
     *
     * @return the image bytes from the url or null on error
     * @throws IOException on network failure while retrieving the image
     */
    public byte[] imageLookup(Context context, Account account,
            String url, GalClearcutLogger.StatefulLogRequest request) throws IOException {

        // The data source is set before any early return, so even the missing-token path records
        // it.
        request.setDataSource(2);
        Log.d(TAG, "imageLookup url: " + url);

        // Headers stay null for URLs outside the protected photo prefix, so those images are
        // fetched with no authorization header.
        ArrayList<Pair<String, String>> headers = null;
        if (url.startsWith(ReverseLookupSettingUtil.getProtectedPhotoUrl(context))) {
            final String token = GoogleAuthTokenFetcher.getToken(context, account,
                    IMAGE_SCOPE_STR);
            // A missing token records result type 15 and skips the network call entirely.
            if (token == null) {
                request.setResultType(15);
                return null;
            }

            headers = GoogleAuthTokenFetcher.buildAuthHeader(token);
        }
        try {
            // The traffic tag is cleared in the finally block on every exit, including the retry
            // and a thrown IOException. The phone lookup uses a different tag value, 47786.
            TrafficStats.setThreadStatsTag(47787);
            return HttpFetcher.getRequestAsByteArray(context, url, "GET", headers);
        } catch (AuthException e) {
            Log.i(TAG, "Authentication error. Already invalidated auth token and retried. "
                    + "Aborting lookup.");
            invalidateImageToken(context, account);
            // A new auth header is built only when the first request carried one; an
            // unauthenticated URL is retried unchanged.
            if (headers != null) {
                headers = GoogleAuthTokenFetcher.buildAuthHeader(GoogleAuthTokenFetcher.getToken(
                        context, account, IMAGE_SCOPE_STR));
            }
            // The retry stays inside the outer try, so the finally clears the tag after it too. An
            // IOException from either attempt propagates to the caller.
            try {
                return HttpFetcher.getRequestAsByteArray(context, url, "GET", headers);
            } catch (AuthException e2) {
                request.setResultType(5);
                Log.e(TAG, "Tried again but still got auth error during image lookup.", e);
            }
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
        return null;
    }

    /**
     * Retrieves the contact entry for the given person by id.
     *
     * @return No result will return null.
     */
    public ContactEntry lookupById(Context context, Account account, String personId,
            GalClearcutLogger.StatefulLogRequest request) {
        Preconditions.checkNotNull(personId);
        Preconditions.checkNotNull(account);

        try {
            request.setDataSource(2);
            return doGet(context, account, personId, request);
        } catch (AuthException e) {
            Log.i(TAG, "Authentication error. Trying invalidated auth token and retry.");
            // Same single-retry pattern as lookupByPhoneNumber, but the null return for a repeated
            // auth failure happens inside the catch.
            invalidateToken(context, account);
            try {
                return doGet(context, account, personId, request);
            } catch (AuthException e2) {
                Log.e(TAG, "Tried again but still got auth error during get by id.", e);
                request.setResultType(5);
                return null;
            }
        }
    }

    /**
     * Gets the token, then the URL, then the results. An AuthException is not caught here, so the
     * public caller can invalidate and retry. A null token records 15, and a null URL (only on an
     * encoding failure) records 7.
     */
    private PhoneNumberInfoImpl[] doLookup(Context context, Account account,
            String phoneNumber, String defaultRegion, GalClearcutLogger.StatefulLogRequest request)
            throws AuthException {
        final String token = GoogleAuthTokenFetcher.getToken(context, account, SCOPE_STR);
        if (token == null) {
            request.setResultType(15);
            return null;
        }

        final String url = buildLookupUrl(context, phoneNumber);
        if (url == null) {
            request.setResultType(7);
            return null;
        }

        return lookupPhoneNumber(context, url, phoneNumber, defaultRegion, token, request);
    }

    private PhoneNumberInfoImpl[] lookupPhoneNumber(Context context, String url,
            String phoneNumber, String defaultRegion, String token,
            GalClearcutLogger.StatefulLogRequest request)
            throws AuthException {
        final String json;
        try {
            // Each outcome maps to its own result type: an IOException records 6, and a null body
            // records 2.
            TrafficStats.setThreadStatsTag(47786);
            json = HttpFetcher.getRequestAsString(context, url, "GET",
                    GoogleAuthTokenFetcher.buildAuthHeader(token));
        } catch (IOException e) {
            Log.e(TAG, "Error looking up phone number.", e);
            request.setResultType(6);
            return null;
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
        if (json == null) {
            request.setResultType(2);
            return null;
        }

        // The image size passed to the parser is min(540, half the screen width); for example, a
        // 720-pixel-wide screen gives 360 and a 1440-pixel one gives 540.
        return filterResults(PeopleJsonParser.parsePeopleJson(
                json, phoneNumber, defaultRegion, PeopleApiParserUtil.getDisplayImageSize(context)));
    }

    /**
     * A null list gives null, but a list with no DOMAIN_PROFILE entries gives an empty array.
     * Callers must therefore handle both. Collections2.filter returns a view, and toArray copies
     * the matching entries into an array sized to their count.
     */
    public static PhoneNumberInfoImpl[] filterResults(List<PhoneNumberInfoImpl> list) {
        if (list == null) {
            return null;
        }
        Collection<PhoneNumberInfoImpl> internalResults
                = Collections2.filter(list, GAL_PREDICATE);
        if (internalResults == null) {
            return null;
        }
        return internalResults.toArray(
                new PhoneNumberInfoImpl[internalResults.size()]);
    }

    /**
     * Fetches and parses the response the same way as the phone lookup, but converts the result to
     * a ContactEntry instead of filtering it.
     */
    private ContactEntry doGet(Context context, Account account, String personId,
            GalClearcutLogger.StatefulLogRequest request) throws AuthException {
        final String token = GoogleAuthTokenFetcher.getToken(context, account, SCOPE_STR);
        if (token == null) {
            request.setResultType(15);
            return null;
        }

        final String url = buildGetUrl(personId);
        final String json;
        try {
            json = HttpFetcher.getRequestAsString(context, url, "GET",
                    GoogleAuthTokenFetcher.buildAuthHeader(token));
        } catch (IOException e) {
            Log.e(TAG, "Error looking up phone number.", e);
            request.setResultType(6);
            return null;
        }
        if (json == null) {
            request.setResultType(2);
            return null;
        }

        try {
            // getJSONArray throws JSONException if "personResponse" is missing or is not an array,
            // and the catch below records result type 16. An empty array returns null without
            // setting any result type.
            final JSONArray personResponses = new JSONObject(json).getJSONArray("personResponse");
            if (personResponses.length() == 0) {
                Log.e(TAG, "lookupById did not return at least one person.");
                return null;
            }

            // Only the first response's "person" object is used; any further responses are
            // ignored.
            final JSONObject person = personResponses.getJSONObject(0)
                    .getJSONObject("person");
            return new PersonObject(context, person).toContactEntry();
        } catch (JSONException e) {
            request.setResultType(16);
            Log.e(TAG, "JSON parsing failed. Not a valid json.", e);
            return null;
        }
    }

    /**
     * Adds all field masks (except for containers) that can be used in a merged person fetch
     * request.
     *
     * @param builder The string builder to add on the masks.
     */
    private void addAllMergedPersonRequestMasks(StringBuilder builder) {
        // Every mask is a repeated query parameter that starts with '&'. Both URL builders
        // therefore append their '?' parameter before calling this.
        builder.append("&request_mask.include_field.paths=person.address");
        builder.append("&request_mask.include_field.paths=person.birthday");
        builder.append("&request_mask.include_field.paths=person.email");
        builder.append("&request_mask.include_field.paths=person.event");
        builder.append("&request_mask.include_field.paths=person.gender");
        builder.append("&request_mask.include_field.paths=person.im");
        builder.append("&request_mask.include_field.paths=person.name");
        builder.append("&request_mask.include_field.paths=person.nickname");
        builder.append("&request_mask.include_field.paths=person.occupation");
        builder.append("&request_mask.include_field.paths=person.organization");
        builder.append("&request_mask.include_field.paths=person.phone");
        builder.append("&request_mask.include_field.paths=person.photo");
        builder.append("&request_mask.include_field.paths=person.sip_address");
        builder.append("&request_mask.include_field.paths=person.relation");
        builder.append("&request_mask.include_field.paths=person.website");
    }

    /**
     * Adds the container request for profile and domain profile (for GAL).
     *
     * @param builder The string builder in which to add the container request.
     */
    private void addContainerRequest(StringBuilder builder) {
        // Callers append the containers after their field masks. The phone lookup relies on the
        // domain_profile container for GAL_PREDICATE to match anything.
        builder.append("&request_mask.include_container=profile");
        builder.append("&request_mask.include_container=domain_profile");
    }

    /**
     * URLEncoder turns a space into '+'. For example, personId "a b" yields
     * ".../v2/people/?person_id=a+b&request_mask...".
     */
    private String buildGetUrl(String personId) {
        StringBuilder urlBuilder = new StringBuilder(
                "https://people-pa.googleapis.com/v2/people/");
        try {
            urlBuilder.append("?person_id=");
            urlBuilder.append(URLEncoder.encode(personId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error encoding phone number.  UTF-8 is not supported?!", e);
            return null;
        }
        addAllMergedPersonRequestMasks(urlBuilder);
        addContainerRequest(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Asks only for metadata, address, name, phone and photo, a narrower set than the full
     * merged-person masks used by buildGetUrl. A '+' in the number is encoded, so "+123" becomes
     * "?id=%2B123&type=phone...".
     */
    private String buildLookupUrl(Context context, String phoneNumber) {
        StringBuilder urlBuilder = new StringBuilder(
                "https://people-pa.googleapis.com/v2/people/lookup");
        try {
            urlBuilder.append("?id=");
            urlBuilder.append(URLEncoder.encode(phoneNumber, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error encoding phone number.  UTF-8 is not supported?!", e);
            return null;
        }
        urlBuilder.append("&type=phone");
        urlBuilder.append("&request_mask.include_field.paths=person.metadata");
        urlBuilder.append("&request_mask.include_field.paths=person.address");
        urlBuilder.append("&request_mask.include_field.paths=person.name");
        urlBuilder.append("&request_mask.include_field.paths=person.phone");
        urlBuilder.append("&request_mask.include_field.paths=person.photo");
        addContainerRequest(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Both invalidate methods are static synchronized, so they share the class lock and concurrent
     * invalidations from different lookups run one at a time.
     */
    private static synchronized void invalidateToken(Context context, Account account) {
        GoogleAuthTokenFetcher.invalidateToken(context, account, SCOPE_STR);
    }

    private static synchronized void invalidateImageToken(Context context, Account account) {
        GoogleAuthTokenFetcher.invalidateToken(context, account, IMAGE_SCOPE_STR);
    }
}
