/*
 * Streams mu-law audio to the url's host over a TLS socket opened on a worker thread. connect()
 * only starts that thread. Its threadBegin callback opens a BridgeSSLSocket to the url's host and
 * port, then sends an HTTP POST header carrying Basic credentials and the video token. After that,
 * write() pushes encoded audio on the same socket. Replies arrive in readEvent: text containing
 * "200 OK" reports CONNECTED, and any other non-empty reply reports UPLOAD_ERROR. A local
 * disconnect() surfaces as DISCONNECTED through disconnectEvent.
 */
package com.elnotra.module.vpm.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elnotra.module.vpm.bridge.BridgeSSLSocket;
import com.elnotra.module.vpm.utils.HttpsClient;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioErrorCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioErrorListener;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioStatusCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioStatusListener;
import com.normetro.core.Thread;
import com.normetro.core.ThreadListener;
import com.normetro.http.util.Base64;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The Class AudioBridge.
 */
public class AudioBridge implements Transport, ThreadListener, SocketListener {
  private final static String TAG = "com.elnotra.module.vpm.a.f";
  private Thread thread;
  private String url;
  private String username;
  private String password;
  private String videoToken;
  private HttpsClient audioConfig = null;
  private int streamType;
  /**
   * Set on the worker thread in threadBegin and read from caller threads in write and disconnect,
   * so it is volatile to make the new socket visible to both.
   */
  private volatile BridgeSSLSocket socketClient = null;
  private boolean debug = true;
  private AudioStatusListener statusListener = null;
  private AudioErrorListener errorListener = null;

  /**
   * Instantiates a new Audio Upload.
   *
   * @param statusListener The status listener.
   */
  public AudioBridge(Context context, String url,
                     String username,
                     String password,
                     String videoToken,
                     int streamType,
                     AudioStatusListener statusListener,
                     AudioErrorListener errorListener) {
    audioConfig = new HttpsClient(context);
    audioConfig.setConnectTimeout(streamType);
    this.streamType = streamType;
    this.videoToken = videoToken;
    this.username = username;
    this.password = password;
    this.url = url;
    this.statusListener = statusListener;
    this.errorListener = errorListener;
  }

  /**
   * Disconnect();
   */
  @Override
  public void disconnect() {
    // Copying the field to a local makes the null check and the call act on the same socket even
    // if another thread replaces the field in between.
    BridgeSSLSocket client = socketClient;
    if ( client != null ) {
      client.disconnect();
    }
  }

  /**
   * Writes data to the socket.
   *
   * @throws IOException
   */
  @Override
  public void write( ByteBuffer data ) throws IOException {
    // Writes succeed only once threadBegin has created and connected the socket. Before that, or
    // after the socket has closed, callers get an IOException.
    if ( socketClient != null && socketClient.isConnected() ) {
      socketClient.send( data );
    } else {
      throw new IOException( "Thread Sending Exception" );
    }
  }

  /**
   * Starts the socket thread.
   *
   * @throws IOException
   */
  @Override
  public void connect() throws IOException {
    try {
      // The socket is not opened here; it is created and connected in threadBegin, which runs on
      // this new thread.
      thread = Thread.create( this, "AudioBridge" );
      thread.start();
    } catch ( InterruptedException e ) {
      throw new IOException( "Thread Connection Exception" );
    }
  }

  /**
   * Sends header
   */
  @Override
  public void sendHeader() {
    try {
      String headerString = this.buildHeader();
      // buildHeader returns null when parsing or encoding failed; in that case nothing is sent and
      // no error is reported.
      if ( headerString != null ) {
        String header = headerString;
        write( ByteBuffer.wrap( header.getBytes( "UTF-8" ) ) );
      }
    } catch ( IOException e ) {
      // Any failed write, including one on a socket that is not yet connected, is reported as
      // CONNECTION_FAIL.
      String message = e.getMessage();
      Log.e( TAG, "===>Exception sending header:" + message );
      if ( errorListener != null ) {
        errorListener.onError( AudioErrorCode.CONNECTION_FAIL );
      }
    }
  }

  @Override
  public void connectEvent( Socket socket ) {

  }

  /**
   * Builds header
   */
  public String buildHeader() {
    // The credentials are joined as "user:password" and Base64-encoded for the Basic scheme; for
    // example, user "a" and password "b" give "Basic YTpi".
    String result = null, codecUrl = username + ":" + password;
    String urlPath = "";
    try {
      Uri video = Uri.parse( url );
      urlPath = video.getPath();
      String baseURL = video.getHost();

      // The request line carries only the url's path, followed by the codec and the URL-encoded
      // video token as query parameters. Each header ends in CRLF, and the final empty line closes
      // the header block, so bytes written afterwards form the request body.
      StringBuffer request = new StringBuffer();
      result = "Basic " +  Base64.encodeBytes( codecUrl.getBytes() );
      request.append( "POST " );
      request.append( urlPath );
      request.append( "?codec=G.711ulaw" );
      request.append( "&X-videoToken=" + URLEncoder.encode( videoToken, "utf-8" ) );
      request.append( " HTTP/1.1\r\n" );
      request.append( "Authorization: " + result );
      request.append( "\r\n" );
      request.append( "Content-Type: application/x-www-form-urlencoded\r\n" );
      request.append( "Host: " + baseURL );
      request.append( "\r\n" );
      request.append( "Connection: Keep-Alive\r\n" );
      request.append( "\r\n" );
      result = request.toString();
    } catch ( Exception e ) {
      Log.e( TAG, "===>Exception Header:" + e.getMessage() );
      result = null;
    }
    return result;
  }

  @Override
  public void disconnectEvent( Socket socketClient, IOException error ) {
    if ( debug )
      Log.v( TAG, "===>disconnectEvent()." + ( error != null ? error.getMessage() : null ) );
    // Only an error whose message matches the text of a local socket.disconnect() is reported as
    // DISCONNECTED. A null error or any other message is only logged.
    if ( error != null && error.getMessage() != null && !error.getMessage().isEmpty() && error.getMessage().equals( "Disconnected by socket.disconnect()" ) ) {
      if ( statusListener != null ) {
        statusListener.onStatusChange( AudioStatusCode.DISCONNECTED );
      }
    }
  }

  @Override
  public void readEvent( Socket socket, ByteBuffer buffer, InetSocketAddress address ) {
    // The whole received buffer is decoded as UTF-8. An empty reply is ignored, and a non-empty
    // reply without "200 OK", such as a 401 response, becomes UPLOAD_ERROR.
    String str = Charset.forName( "UTF-8" ).decode( buffer ).toString();
    if ( str != null && !str.isEmpty() ) {
      if ( str.contains( "200 OK" ) ) {
        if ( statusListener != null ) {
          statusListener.onStatusChange( AudioStatusCode.CONNECTED );
          if ( debug ) {
          }
        }
      } else {
        if ( errorListener != null ) {
          errorListener.onError( AudioErrorCode.UPLOAD_ERROR );
        }
      }
    }
  }

  @Override
  public void threadBegin( Thread thread ) throws Exception {
    this.socketClient = new BridgeSSLSocket( thread, this, true ); // secure
    Uri audioUri = Uri.parse( this.url );
    String host = audioUri.getHost();
    // Without an explicit port the url's TLS connection goes to the HTTPS port.
    String port = "443";
    if ( audioUri.getPort() != -1 ) {
      port = String.valueOf( audioUri.getPort() );
    }
    if ( debug ) {
      Log.i( TAG, "===>" + host + ":" + port );
    }
    try {
      // The header is sent on this thread as soon as the connection is made. A connect failure
      // skips the header and reports CONNECTION_FAIL.
      socketClient.connect( null, new InetSocketAddress( host, Integer.parseInt( port ) ) );
      sendHeader();
    } catch ( IOException e ) {
      Log.e( TAG, "===>Exception creating secure socket audio connection" );
      if ( errorListener != null ) {
        errorListener.onError( AudioErrorCode.CONNECTION_FAIL );
      }
    }
  }

  @Override
  public void threadEnd( Thread thread ) {
    // Called after the thread stops
    this.thread = null;
  }

  @Override
  public boolean threadQuit( Thread thread ) {
    return true;
  }

}
