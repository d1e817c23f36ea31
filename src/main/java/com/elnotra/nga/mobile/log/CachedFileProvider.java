package com.elnotra.nga.mobile.log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Extension of ContentProvider class to expose cached files (read only).
 */
public class CachedFileProvider extends ContentProvider {
  public static final String LOG_DIRECTORY = "log";
  private static final String TAG = CachedFileProvider.class.getName();
  /**
   * Static, so all instances in the process share it; its value at registration becomes the match
   * code, and openFile accepts only code 0.
   */
  private static int counter = 0;

  /**
   * Gets the authority for this Uri (always the package name)
   * 
   * @param context
   * @return
   */
  public static String getAuthority(Context context) {
    String packageName = context.getPackageName();
    return packageName;
  }

  private UriMatcher uriMatcher;

  private String authority;

  /**
   * Register this uri as a valid one.
   * 
   * @param directory
   *          Private directory to register.
   */
  private void registerUri(String directory) {
    uriMatcher.addURI(authority, directory + "/*", counter);
    counter++;
  }

  public CachedFileProvider() {
    super();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // do nothing
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // do nothing
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    authority = getAuthority(getContext());

    registerUri(LOG_DIRECTORY);

    return true;
  }

  /**
   * Do open a file from the cache directory.
   */
  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException {

    StringBuilder uriBuilder = new StringBuilder("Called with uri: '");
    uriBuilder.append(uri).append("'.").append(uri.getLastPathSegment());
    int match = uriMatcher.match(uri);
    File privateFile = null;
    switch (match) {
    case 0:
      // Only the last segment is used, resolved directly in the cache directory; "log" exists in
      // the URI only, not on disk.
      privateFile = new File(getContext().getCacheDir() + File.separator
          + uri.getLastPathSegment());
      break;
    default:
      NgaLog.v(TAG, "Unsupported uri: '" + uri + "'.");
      throw new FileNotFoundException("Unsupported uri: " + uri.toString());
    }

    // The decoded last segment could contain something like "../", so the canonical path must stay
    // inside the cache directory before the file is opened.
    if (!isInsideDirectory(getContext().getCacheDir(), privateFile)) {
      NgaLog.v(TAG, "Unsupported uri: '" + uri + "'.");
      throw new FileNotFoundException("Unsupported uri: " + uri.toString());
    }

    // Always read-only, whatever mode the caller passes; a missing file makes open throw
    // FileNotFoundException.
    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(privateFile,
        ParcelFileDescriptor.MODE_READ_ONLY);

    return pfd;
  }

  private static boolean isInsideDirectory(File directory, File file) {
    try {
      String basePath = directory.getCanonicalPath();
      // The trailing separator stops a sibling such as /a/cache2/x from passing a prefix test
      // against /a/cache.
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
    }
    catch (IOException e) {
      // An unresolvable path counts as outside, so openFile refuses it.
      return false;
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // do nothing
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    // do nothing
    return 0;
  }
}
