/*
 * Stand-in for the GData contacts server (host side only). Tests and the start example run it
 * in-process on 127.0.0.1; it serves per-account contacts and groups feeds, entries and photos in
 * the Atom wire format the GData client stand-in speaks (etags, tombstones, paging, updated-min).
 */
package com.google.android.syncadapters.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GDataServerStandIn {
  private static final String ATOM = "http://www.w3.org/2005/Atom";
  private static final String GD = "http://schemas.google.com/g/2005";
  private static final String GCONTACT = "http://schemas.google.com/contact/2008";
  private static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
  private static final String KIND_SCHEME = "http://schemas.google.com/g/2005#kind";
  private static final String PHOTO_REL = "http://schemas.google.com/contacts/2008/rel#photo";
  private static final String HIGHRES_REL =
      "http://schemas.google.com/contacts/2008/rel#highresphoto";
  private static final String ATOM_TYPE = "application/atom+xml; charset=UTF-8";
  private static final DateTimeFormatter TIME =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  /** One contact or group; a tombstone when deleted. */
  private static final class Item {
    final String id;
    List<Element> children = new ArrayList<>();
    String etag;
    long updated;
    boolean deleted;
    byte[] photo;
    byte[] highRes;
    String photoEtag;

    Item(String id) {
      this.id = id;
    }
  }

  private static final class Store {
    final Map<String, Item> items = new HashMap<>();
    long changed; // latest change time, 0 when none
  }

  private static final class Account {
    final Store contacts = new Store();
    final Store groups = new Store();
    final Set<String> tokens = new HashSet<>();
    long purgedAt = Long.MIN_VALUE;

    Store store(String kind) {
      if ("contacts".equals(kind)) {
        return contacts;
      }
      if ("groups".equals(kind)) {
        return groups;
      }
      throw new IllegalArgumentException("unknown kind " + kind);
    }
  }

  private static final class Failure {
    final String method;
    final String pathContains;
    final int status;
    final Integer retryAfter;

    Failure(String method, String pathContains, int status, Integer retryAfter) {
      this.method = method;
      this.pathContains = pathContains;
      this.status = status;
      this.retryAfter = retryAfter;
    }
  }

  private static final class Response {
    final int status;
    final byte[] body;
    final String type;
    Integer retryAfter;

    Response(int status, byte[] body, String type) {
      this.status = status;
      this.body = body;
      this.type = type;
    }
  }

  private final Map<String, Account> accounts = new HashMap<>();
  private final List<Failure> failures = new ArrayList<>();
  private final List<String> requests = new ArrayList<>();
  private final DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
  private final TransformerFactory transformers = TransformerFactory.newInstance();
  private final Document holder; // owns the kept children of every entry
  /** While set, every response is held back (its request already recorded) until it counts down. */
  public volatile CountDownLatch holdResponses;
  /** Added to every feed's openSearch:totalResults, as a server whose count runs ahead does. */
  public volatile int extraTotalResults;
  private HttpServer server;
  private ExecutorService executor;
  private long lastTime;
  private long seq;
  private long startTime = tick();

  public GDataServerStandIn() {
    builders.setNamespaceAware(true);
    try {
      holder = builders.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Binds 127.0.0.1 on an ephemeral port; returns the origin, e.g. "http://127.0.0.1:43210". */
  public synchronized String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    executor = Executors.newCachedThreadPool();
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    startTime = tick();
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    HttpServer s;
    ExecutorService e;
    synchronized (this) {
      s = server;
      e = executor;
      server = null;
    }
    if (s != null) {
      s.stop(0);
      e.shutdownNow();
    }
  }

  public synchronized void addToken(String account, String token) {
    account(account).tokens.add(token);
  }

  /** Stores each entry of an Atom feed by its category term; an atom:id gives the server id. */
  public synchronized void importFeed(String account, InputStream atomFeed) throws Exception {
    Element feed = builders.newDocumentBuilder().parse(atomFeed).getDocumentElement();
    for (Element entry : children(feed, ATOM, "entry")) {
      String kind = null;
      for (Element category : children(entry, ATOM, "category")) {
        String term = category.getAttribute("term");
        if (term.endsWith("#contact")) {
          kind = "contacts";
        } else if (term.endsWith("#group")) {
          kind = "groups";
        }
      }
      if (kind != null) {
        store(account(account), kind, idOf(entry), entry);
      }
    }
  }

  /** Server-side create (keeping the xml's atom:id if given) or replace; returns the id. */
  public synchronized String putEntry(String account, String kind, String entryXml) {
    try {
      Element entry = parse(entryXml.getBytes(StandardCharsets.UTF_8));
      return store(account(account), kind, idOf(entry), entry).id;
    } catch (SAXException | IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Server-side delete: the entry becomes a tombstone. */
  public synchronized void deleteEntry(String account, String kind, String id) {
    Store store = account(account).store(kind);
    Item item = store.items.get(id);
    if (item == null) {
      throw new IllegalArgumentException("no " + kind + " entry " + id);
    }
    tombstone(store, item);
  }

  /** Live entries as the server would serve them, id -> entry XML, in feed order. */
  public synchronized Map<String, String> entries(String account, String kind) {
    Map<String, String> result = new LinkedHashMap<>();
    for (Item item : sorted(account(account).store(kind))) {
      if (!item.deleted) {
        result.put(item.id, entryXml(account, kind, item));
      }
    }
    return result;
  }

  /** Sets (or with null photo removes) a contact's photo; highRes may be null. */
  public synchronized void setPhoto(String account, String id, byte[] photo, byte[] highRes) {
    Store store = account(account).contacts;
    Item item = store.items.get(id);
    if (item == null || item.deleted) {
      throw new IllegalArgumentException("no contact " + id);
    }
    setPhoto(store, item, photo, photo == null ? null : highRes);
  }

  public synchronized byte[] getPhoto(String account, String id) {
    Item item = account(account).contacts.items.get(id);
    return item == null ? null : item.photo;
  }

  /**
   * Drops all tombstones. A later feed request with requirealldeleted=true and an updated-min
   * earlier than this moment gets 410. The purge counts as a change of both feeds, so a client that
   * fully re-syncs afterwards gets a feed time it can use for incremental syncs again.
   */
  public synchronized void purgeTombstones(String account) {
    Account acct = account(account);
    acct.purgedAt = tick();
    for (Store store : Arrays.asList(acct.contacts, acct.groups)) {
      store.items.values().removeIf(item -> item.deleted);
      store.changed = acct.purgedAt;
    }
  }

  /**
   * The next request with this method whose "path?query" (raw, as in requests()) contains
   * pathContains gets this status (and a Retry-After header when retryAfterSeconds is not null),
   * once.
   */
  public synchronized void failNext(
      String method, String pathContains, int status, Integer retryAfterSeconds) {
    failures.add(new Failure(method, pathContains, status, retryAfterSeconds));
  }

  /** "METHOD path?query" (raw, as sent) of every request, in order. */
  public synchronized List<String> requests() {
    return new ArrayList<>(requests);
  }

  // ---- HTTP ----

  private void handle(HttpExchange exchange) throws IOException {
    Response response;
    try {
      byte[] body = exchange.getRequestBody().readAllBytes();
      synchronized (this) {
        response = route(exchange.getRequestMethod(), exchange.getRequestURI(),
            exchange.getRequestHeaders(), body);
      }
    } catch (SAXException | IllegalArgumentException | DateTimeParseException e) {
      response = error(400, "bad request: " + e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      response = error(500, "server error: " + e);
    }
    CountDownLatch hold = holdResponses;
    if (hold != null) {
      try {
        hold.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    Headers headers = exchange.getResponseHeaders();
    if (response.type != null) {
      headers.set("Content-Type", response.type);
    }
    if (response.retryAfter != null) {
      headers.set("Retry-After", String.valueOf(response.retryAfter));
    }
    if (response.body == null) {
      exchange.sendResponseHeaders(response.status, -1);
    } else {
      exchange.sendResponseHeaders(response.status, response.body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(response.body);
      }
    }
    exchange.close();
  }

  /**
   * The GData-Version header is never read here, so every request gets the same entry format; the
   * real Contacts API used that header to pick the protocol version and answered in an older
   * format without it.
   */
  private Response route(String method, URI uri, Headers headers, byte[] body) throws Exception {
    String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    requests.add(method + " " + target);
    for (Iterator<Failure> it = failures.iterator(); it.hasNext(); ) {
      Failure f = it.next();
      if (f.method.equalsIgnoreCase(method) && target.contains(f.pathContains)) {
        it.remove();
        Response response = error(f.status, "injected failure");
        response.retryAfter = f.retryAfter;
        return response;
      }
    }

    // "", "m8", "feeds", kind, then <acct>/<projection>[/<id>] or media|highres/<acct>/<id>
    String[] seg = uri.getPath().split("/", -1);
    if (seg.length < 6 || !"m8".equals(seg[1]) || !"feeds".equals(seg[2])) {
      return error(404, "not found");
    }
    // The projection segment is never checked. "full", "thin" or any other word gives the same
    // full entries here, while the real server shapes its answer by the projection.
    String kind = seg[3];
    boolean photos = "photos".equals(kind);
    boolean known = photos ? seg.length == 7
        : ("contacts".equals(kind) || "groups".equals(kind)) && seg.length <= 7;
    if (!known) {
      return error(404, "not found");
    }
    // The account segment is used as given, so "default" is simply one more account name here,
    // while the real server maps "default" to the signed-in user. An account that was never set up
    // is created empty on first use.
    String accountName = photos ? seg[5] : seg[4];
    Account account = account(accountName);
    // Only "GoogleLogin auth=" headers carrying a token registered through addToken pass this
    // check. An OAuth "Bearer" header gets 401 here, although the real Contacts API also accepted
    // OAuth tokens.
    if (!account.tokens.contains(token(headers.getFirst("Authorization")))) {
      return error(401, "unknown token");
    }
    String ifMatch = headers.getFirst("If-Match");

    if (photos) {
      Item item = account.contacts.items.get(seg[6]);
      if (item == null || item.deleted) {
        return error(404, "no such contact");
      }
      if ("highres".equals(seg[4]) && "GET".equals(method)) {
        return item.photo == null ? error(404, "no photo")
            : new Response(200, item.highRes != null ? item.highRes : item.photo, "image/*");
      }
      if (!"media".equals(seg[4])) {
        return error(404, "not found");
      }
      switch (method) {
        case "GET":
          return item.photo == null ? error(404, "no photo")
              : new Response(200, item.photo, "image/*");
        case "PUT":
          if (!matches(ifMatch, item.photoEtag)) {
            return error(412, "photo etag mismatch");
          }
          setPhoto(account.contacts, item, body, null);
          return entryResponse(200, accountName, "contacts", item);
        case "DELETE":
          if (!matches(ifMatch, item.photoEtag)) {
            return error(412, "photo etag mismatch");
          }
          if (item.photo == null) {
            return error(404, "no photo");
          }
          setPhoto(account.contacts, item, null, null);
          return new Response(200, null, null);
        default:
          return error(405, "method not allowed");
      }
    }

    Store store = account.store(kind);
    if (seg.length == 6) {
      switch (method) {
        case "GET":
          return feed(account, accountName, kind, uri.getRawQuery());
        case "POST":
          return entryResponse(201, accountName, kind, store(account, kind, null, parse(body)));
        default:
          return error(405, "method not allowed");
      }
    }
    Item item = store.items.get(seg[6]);
    if (item == null || item.deleted) {
      return error(404, "no such entry");
    }
    switch (method) {
      case "GET":
        return entryResponse(200, accountName, kind, item);
      case "PUT":
        if (!matches(ifMatch, item.etag)) {
          return error(412, "etag mismatch");
        }
        return entryResponse(200, accountName, kind, store(account, kind, item.id, parse(body)));
      case "DELETE":
        if (!matches(ifMatch, item.etag)) {
          return error(412, "etag mismatch");
        }
        tombstone(store, item);
        return new Response(200, null, null);
      default:
        return error(405, "method not allowed");
    }
  }

  private Response feed(Account account, String accountName, String kind, String rawQuery)
      throws Exception {
    // Only showdeleted, updated-min, requirealldeleted, group, start-index and max-results are
    // read. Other parameters, such as q, orderby and sortorder, are ignored, and entries always
    // come oldest update first, with ties broken by id. The real feed supports full-text queries
    // and ordering by q and orderby.
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
            URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    boolean showDeleted = "true".equals(query.get("showdeleted"));
    Long updatedMin = query.containsKey("updated-min")
        ? OffsetDateTime.parse(query.get("updated-min")).toInstant().toEpochMilli() : null;
    if ("true".equals(query.get("requirealldeleted")) && updatedMin != null
        && updatedMin < account.purgedAt) {
      return error(410, "tombstones before updated-min are gone");
    }
    Set<String> groups = null;
    if ("contacts".equals(kind) && query.get("group") != null) {
      groups = new HashSet<>();
      for (String group : query.get("group").split(",")) {
        groups.add(lastSegment(group.trim()));
      }
    }
    int start = query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1;
    // The default page size of 25 matches the real feed. A max-results of 0 still reports
    // totalResults and returns an empty page.
    int max = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 25;
    if (start < 1 || max < 0) {
      throw new IllegalArgumentException("bad start-index or max-results");
    }

    Store store = account.store(kind);
    List<Item> matching = new ArrayList<>();
    for (Item item : sorted(store)) {
      boolean wanted = item.deleted ? showDeleted : groups == null || inGroup(item, groups);
      if (wanted && (updatedMin == null || item.updated >= updatedMin)) {
        matching.add(item);
      }
    }

    Document doc = builders.newDocumentBuilder().newDocument();
    Element feed = root(doc, "feed");
    feed.setAttributeNS(XMLNS, "xmlns:openSearch", OPENSEARCH);
    String enc = URLEncoder.encode(accountName, StandardCharsets.UTF_8);
    add(doc, feed, ATOM, "id", "http://www.google.com/m8/feeds/" + kind + "/" + enc + "/base");
    add(doc, feed, ATOM, "updated", TIME.format(Instant.ofEpochMilli(
        store.changed != 0 ? store.changed : startTime)));
    add(doc, feed, ATOM, "title", accountName + ("contacts".equals(kind) ? "'s Contacts"
        : "'s Contact Groups"));
    add(doc, feed, OPENSEARCH, "openSearch:totalResults",
        String.valueOf(matching.size() + extraTotalResults));
    add(doc, feed, OPENSEARCH, "openSearch:startIndex", String.valueOf(start));
    add(doc, feed, OPENSEARCH, "openSearch:itemsPerPage", String.valueOf(max));
    for (int i = start - 1; i < matching.size() && i < start - 1 + (long) max; i++) {
      feed.appendChild(entryElement(doc, accountName, kind, matching.get(i)));
    }
    return new Response(200, serialize(doc), ATOM_TYPE);
  }

  // ---- store ----

  private Account account(String name) {
    return accounts.computeIfAbsent(name, n -> new Account());
  }

  /** Creates (id null or unknown) or replaces an entry from the children of the given element. */
  private Item store(Account account, String kind, String id, Element entry) {
    Store store = account.store(kind);
    if (id == null) {
      do {
        id = Long.toString(++seq);
      } while (store.items.containsKey(id));
    }
    Item item = store.items.computeIfAbsent(id, Item::new);
    item.children = new ArrayList<>();
    for (Element child : children(entry, null, null)) {
      String ns = child.getNamespaceURI();
      String name = child.getLocalName();
      boolean own = ATOM.equals(ns) && ("id".equals(name) || "updated".equals(name)
          || "link".equals(name) || "category".equals(name))
          || GD.equals(ns) && "deleted".equals(name);
      if (!own) {
        Element copy = (Element) holder.importNode(child, true);
        canonicalize(copy);
        item.children.add(copy);
      }
    }
    item.deleted = false;
    touch(store, item);
    return item;
  }

  private void tombstone(Store store, Item item) {
    item.deleted = true;
    item.children = new ArrayList<>();
    item.photo = null;
    item.highRes = null;
    item.photoEtag = null;
    touch(store, item);
  }

  private void setPhoto(Store store, Item item, byte[] photo, byte[] highRes) {
    item.photo = photo;
    item.highRes = highRes;
    item.photoEtag = photo == null ? null : "\"p" + Long.toHexString(++seq) + "\"";
    touch(store, item);
  }

  private void touch(Store store, Item item) {
    item.etag = "\"" + Long.toHexString(++seq) + "\"";
    item.updated = tick();
    store.changed = item.updated;
  }

  private synchronized long tick() {
    lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    return lastTime;
  }

  private static List<Item> sorted(Store store) {
    List<Item> items = new ArrayList<>(store.items.values());
    items.sort(Comparator.comparingLong((Item item) -> item.updated)
        .thenComparing(item -> item.id));
    return items;
  }

  private static boolean inGroup(Item item, Set<String> groups) {
    for (Element child : item.children) {
      if (GCONTACT.equals(child.getNamespaceURI())
          && "groupMembershipInfo".equals(child.getLocalName())
          && !"true".equals(child.getAttribute("deleted"))
          && groups.contains(lastSegment(child.getAttribute("href")))) {
        return true;
      }
    }
    return false;
  }

  private static boolean matches(String ifMatch, String etag) {
    return ifMatch == null || "*".equals(ifMatch) || ifMatch.equals(etag);
  }

  private static String token(String authorization) {
    String prefix = "GoogleLogin auth=";
    return authorization != null && authorization.startsWith(prefix)
        ? authorization.substring(prefix.length()).trim() : null;
  }

  // ---- XML ----

  private Element parse(byte[] body) throws SAXException, IOException {
    Element entry;
    try {
      DocumentBuilder builder = builders.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler()); // rethrows fatal errors without printing
      entry = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    if (!ATOM.equals(entry.getNamespaceURI()) || !"entry".equals(entry.getLocalName())) {
      throw new IllegalArgumentException("not an atom entry");
    }
    return entry;
  }

  private static String idOf(Element entry) {
    List<Element> ids = children(entry, ATOM, "id");
    String id = ids.isEmpty() ? "" : ids.get(0).getTextContent().trim();
    return id.isEmpty() ? null : lastSegment(id);
  }

  private static String lastSegment(String s) {
    return s.substring(s.lastIndexOf('/') + 1);
  }

  private static List<Element> children(Element parent, String ns, String name) {
    List<Element> result = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (name == null
          || ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  /** Gives atom, gd and gContact elements and attributes the prefixes this server writes. */
  private void canonicalize(Element element) {
    List<Node> nodes = new ArrayList<>();
    nodes.add(element);
    for (int i = 0; i < element.getAttributes().getLength(); i++) {
      nodes.add(element.getAttributes().item(i));
    }
    for (Node node : nodes) {
      String ns = node.getNamespaceURI();
      String prefix = ATOM.equals(ns) && node == element ? "" : GD.equals(ns) ? "gd:"
          : GCONTACT.equals(ns) ? "gContact:" : null;
      if (prefix != null) {
        holder.renameNode(node, ns, prefix + node.getLocalName());
      }
    }
    for (Element child : children(element, null, null)) {
      canonicalize(child);
    }
  }

  private static Element root(Document doc, String name) {
    Element root = doc.createElementNS(ATOM, name);
    root.setAttributeNS(XMLNS, "xmlns", ATOM);
    root.setAttributeNS(XMLNS, "xmlns:gd", GD);
    root.setAttributeNS(XMLNS, "xmlns:gContact", GCONTACT);
    doc.appendChild(root);
    return root;
  }

  private static Element add(Document doc, Element parent, String ns, String name, String text) {
    Element e = doc.createElementNS(ns, name);
    if (text != null) {
      e.setTextContent(text);
    }
    parent.appendChild(e);
    return e;
  }

  private static Element link(Document doc, Element parent, String rel, String type, String href) {
    Element link = add(doc, parent, ATOM, "link", null);
    link.setAttribute("rel", rel);
    link.setAttribute("type", type);
    link.setAttribute("href", href);
    return link;
  }

  private Element entryElement(Document doc, String accountName, String kind, Item item) {
    String enc = URLEncoder.encode(accountName, StandardCharsets.UTF_8);
    String path = "www.google.com/m8/feeds/" + kind + "/" + enc + "/base/" + item.id;
    Element entry = doc.getDocumentElement() == null ? root(doc, "entry")
        : doc.createElementNS(ATOM, "entry");
    if (!item.deleted) {
      entry.setAttributeNS(GD, "gd:etag", item.etag);
    }
    add(doc, entry, ATOM, "id", "http://" + path);
    add(doc, entry, ATOM, "updated", TIME.format(Instant.ofEpochMilli(item.updated)));
    Element category = add(doc, entry, ATOM, "category", null);
    category.setAttribute("scheme", KIND_SCHEME);
    category.setAttribute("term", GCONTACT + ("contacts".equals(kind) ? "#contact" : "#group"));
    if (item.deleted) {
      add(doc, entry, GD, "gd:deleted", null);
      return entry;
    }
    for (Element child : item.children) {
      entry.appendChild(doc.importNode(child, true));
    }
    link(doc, entry, "edit", "application/atom+xml", "https://" + path);
    if ("contacts".equals(kind)) {
      String photo = "https://www.google.com/m8/feeds/photos/media/" + enc + "/" + item.id;
      Element photoLink = link(doc, entry, PHOTO_REL, "image/*", photo);
      if (item.photo != null) {
        photoLink.setAttributeNS(GD, "gd:etag", item.photoEtag);
        link(doc, entry, HIGHRES_REL, "image/*",
            "https://www.google.com/m8/feeds/photos/highres/" + enc + "/" + item.id);
      }
    }
    return entry;
  }

  private String entryXml(String accountName, String kind, Item item) {
    try {
      Document doc = builders.newDocumentBuilder().newDocument();
      entryElement(doc, accountName, kind, item);
      return new String(serialize(doc), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private Response entryResponse(int status, String accountName, String kind, Item item) {
    return new Response(status, entryXml(accountName, kind, item).getBytes(StandardCharsets.UTF_8),
        ATOM_TYPE);
  }

  private byte[] serialize(Document doc) throws Exception {
    doc.setXmlStandalone(true);
    Transformer transformer = transformers.newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(new DOMSource(doc), new StreamResult(out));
    return out.toByteArray();
  }

  private static Response error(int status, String message) {
    return new Response(status, message.getBytes(StandardCharsets.UTF_8),
        "text/plain; charset=UTF-8");
  }
}
