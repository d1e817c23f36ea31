/*
 * Serves the camera REST endpoints of a site: it turns the Camera objects in UIState.cameraMap
 * into CameraItem views that carry state, quick-rule settings and client commands, and it handles
 * the actions those commands point to. Most endpoints look up a camera by its camera-N id and call
 * the server through state.serverRestClient. They then either return a result or call post to
 * rebuild the camera list into the UI state. Rule endpoints compare their input with the state
 * toCameraItem built and write only on a change. Audio-session flags on UIState choose which audio
 * commands toCameraItem offers; audioInitialize sets them, and audioRelease and processEvents
 * clear them.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.LiveVideo;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.HttpRestClient;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestUser;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.camera.LiveVideoStreamFactory;
import com.elnotra.ui.rest.nga.chime.ChimeItemList;
import com.elnotra.ui.rest.nga.chime.ChimeRuleToPlayToneOnEvent;
import com.elnotra.ui.rest.nga.chime.ChimeTone;
import com.elnotra.ui.rest.nga.data.AudioCodecOption;
import com.elnotra.ui.rest.nga.data.AudioInitializeResponse;
import com.elnotra.ui.rest.nga.data.BgImage;
import com.elnotra.ui.rest.nga.data.CameraItem;
import com.elnotra.ui.rest.nga.data.CameraItemCommandAudio;
import com.elnotra.ui.rest.nga.data.CameraItemCommandAudioInitialize;
import com.elnotra.ui.rest.nga.data.CameraItemCommandAudioInitializeParams;
import com.elnotra.ui.rest.nga.data.CameraItemCommandAudioParams;
import com.elnotra.ui.rest.nga.data.CameraItemCommandLiveVideo;
import com.elnotra.ui.rest.nga.data.CameraItemCommandLiveVideoParams;
import com.elnotra.ui.rest.nga.data.CameraItemCommandLiveVideoUpstreamAudioCodec;
import com.elnotra.ui.rest.nga.data.CameraItemCommandPopulateBGImage;
import com.elnotra.ui.rest.nga.data.CameraItemCommandPopulateBGImageParams;
import com.elnotra.ui.rest.nga.data.CameraItemCommands;
import com.elnotra.ui.rest.nga.data.CameraItemState;
import com.elnotra.ui.rest.nga.data.CameraLinkCommand;
import com.elnotra.ui.rest.nga.data.CameraLinkCommandDeviceIDParams;
import com.elnotra.ui.rest.nga.data.CaptionInfoTxt;
import com.elnotra.ui.rest.nga.data.CaptionItem;
import com.elnotra.ui.rest.nga.data.ChangeRuleState;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateParams;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChimeRuleStateItems;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.CommandSelectOptionsVideoStream;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.LinkedDevices;
import com.elnotra.ui.rest.nga.data.LinkedDevicesItem;
import com.elnotra.ui.rest.nga.data.LiveVideoURL;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.RuleStateItems;
import com.elnotra.ui.rest.nga.data.VideoStreamOption;
import com.elnotra.ui.rest.nga.data.v501.AudioStream;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.lifestyle.camera.Camera;
import com.elnotra.ui.rest.nga.lifestyle.camera.Channel;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.PlayChimeToneRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.camera.CameraQuickRulesFeature;
import com.elnotra.ui.rest.nga.rules.camera.CameraRuleBuilder;
import com.elnotra.ui.rest.nga.rules.camera.CameraRuleParser;
import com.elnotra.ui.rest.nga.rules.events.WSHCameraMotionPlayChimeToneRule;
import com.elnotra.ui.rest.nga.rules.events.WSHDoorbellPressPlayChimeToneRule;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;
import com.elnotra.module.vpm.token.VideoToken2;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to the camera path. Endpoints that take the cameraId segment check it against ID_PATTERN,
 * so every such id has the form camera-N, and splitting it on the hyphen puts the device index at
 * position 1.
 */
@Resource("[partner]/ui/client/camera/[cameraId]")
public class CameraResource implements UIResource.ClientResource.CameraResource
{
    /**
     * Both get endpoints call clientResource.get before they read state.cameraMap, so the camera
     * map and linked devices they read come after that call. The field is not assigned anywhere in
     * this class.
     */
    ClientResource clientResource;

    /**
     * Used as the top-level camera name only when the localized STR.CAMERAS lookup throws.
     */
    private static final String CAMERA_DEFAULT_NAME = "Cameras";
    /**
     * Method value for the link, unlink and change-rule commands; POST_METHOD holds the same value
     * and is used for the video, image, clip, snapshot and audio commands.
     */
    private static final String HTTP_POST_METHOD = "POST";
    private static final String POST_METHOD = "POST";
    /**
     * Allowed cameraId values, for example camera-12; later code relies on the text after the
     * hyphen being the numeric index, here 12.
     */
    private static final String ID_PATTERN = "camera-[0-9]+";
    /**
     * Device ids a camera may be linked to: one of the listed type words, a hyphen and digits, for
     * example lock-3. Because of this pattern, splitting on the hyphen in linkDevice and
     * unlinkDevice always gives a type and an index.
     */
    private static final String DEVICE_ID_PATTERN = "(security|camera|lighting|thermostat|touchscreen|lock|door|energy|sensor|remote|onelink){1}-[0-9]+";
    /**
     * Tag text that marks a doorbell camera. It is matched as a substring of the comma-separated
     * tag string, not as a whole tag.
     */
    private static final String DOORBELL_CAMERA_TAG = "doorbell";
    /**
     * When an instance function with one of these media types exists on a doorbell camera's
     * instance, toCameraItem offers the linkDevice or unlinkDevice command. The comparison ignores
     * case.
     */
    private static final String INSTANCE_ADD_TAG = "instance/addTag";
    private static final String INSTANCE_REMOVE_TAG = "instance/removeTag";    
    
    /**
     * Splits a still-image stream URL into base and path. Group one is the scheme and host up to
     * and including the first slash; group two is the rest of the path up to the size query. A URL
     * without a size query does not match, and populateBgImage then fetches nothing.
     */
    private static final Pattern imageUrlPattern = Pattern.compile("(https?://.*?/)(.*)\\?size=\\w+");
    
    static final Logger log = LoggerFactory.getLogger(CameraResource.class);


    /**
     * Builds the site-level camera object. It holds one CameraItem per camera in state.cameraMap
     * and a trouble count, and its name switches to the cameras-and-doorbells string when any
     * camera carries the doorbell tag. Returns null when cameras are disabled in the UI
     * preferences, so callers such as post receive null in that case.
     */
    @Override
    @Endpoint(description = "Get information about cameras installed on this site.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public com.elnotra.ui.rest.nga.data.Camera get(
        UIState state,
        HttpSession session,
        @PathVar("partner") String partner
    )
    throws Exception
    {
        final boolean camerasEnabled = state.getUIPreferencesInstance().isCamerasEnabled();

            // The disabled check comes before any session, locale or refresh work, so nothing else
            // is built or called.
            if (!camerasEnabled)
            return null;

        // The session argument is replaced by the state's own session, which selects the locale
        // for the strings below.
        session = state.getSession();
        final ICGlobal icglobal = ICGlobalFactory.getInstanceForSessionLocale(session);

        final com.elnotra.ui.rest.nga.data.Camera camera = new com.elnotra.ui.rest.nga.data.Camera();

        camera.setId("camera");

        camera.setIcon("symCameras");

        // A failing string lookup falls back to the fixed English name instead of failing the
        // whole request.
        try {
            camera.setName(icglobal.string("STR.CAMERAS"));
        } catch (final Exception e) {
            camera.setName(CAMERA_DEFAULT_NAME); // NOI18N
        }

        // Runs before cameraMap and linked devices are read below, so the items are built from the
        // state as it stands after this call.
        clientResource.get(state, session, partner, state.getSiteId());

        final List<CameraItem> items = camera.getItems();

        // Linked devices are read only for V4_4 or later clients. Older clients pass null, so
        // toCameraItem adds no link tags for them.
        LinkedDevices linkedDevices = null;
        if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4))
        {
            linkedDevices = state.getLinkedDevices();
        }

        final Map<String, Camera> cameraMap = state.cameraMap;
        
        boolean atLeastOneDoorbell = false;
        
        // With a null map the item list stays empty and numTrouble is never set on the result.
        if (cameraMap != null) {
            long numTrouble = 0;

            // Each camera adds one item in map iteration order; the sort below decides the final
            // order.
            for (final Camera cam : cameraMap.values()) {
                items.add(toCameraItem(state, cam, linkedDevices));

                if (cam.hasTrouble()) {
                    ++numTrouble;
                }
                
                if(isDoorbellCamera(cam)) 
                {
                    atLeastOneDoorbell = true;
                }
            }

            camera.setNumTrouble(numTrouble);
            
            // This second lookup is outside the try block above, so a failure here propagates out
            // of get instead of falling back.
            if(atLeastOneDoorbell)
            {
                camera.setName(icglobal.string("STR.CAMERAS_AND_DOORBELLS"));
            }
        }


        // Sort results based on name/sortOrder
        Collections.sort(items,new Comparator<CameraItem>() {
            @Override
            public int compare(CameraItem lhs, CameraItem rhs) {
                // Order comes from DeviceIdentifier, built from each item's name and the sort
                // value that toCameraItem copied from camera.getSort().
                return new DeviceIdentifier(lhs.getName(), lhs.getState().getSort())
                    .compareTo(
                                new DeviceIdentifier(rhs.getName(), rhs.getState().getSort())
                    );
            }
        });

        return camera;
    }


    /**
     * Returns one camera's item after the same client refresh as the list get. An unknown id gives
     * 404 CAMERA_NOT_FOUND, and linked devices are included only for V4_4 or later clients.
     * processCaptureClipOnEvent and processChimeRuleOnEvent read the current rule state through
     * this method.
     */
    @Endpoint(description = "Get information about a specific camera",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public CameraItem get(
        UIState state,
        HttpSession session,
        @PathVar("partner") String partner,
        @PathVar(value = "cameraId", pattern=ID_PATTERN) String cameraId
    )
    throws Exception
    {
        session = state.getSession();
        clientResource.get(state, session, partner, state.getSiteId());

        final Camera camera = state.cameraMap.get(cameraId);

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");

        LinkedDevices linkedDevices = null;
        if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4))
        {
            linkedDevices = state.getLinkedDevices();
        }

        return toCameraItem(state, camera, linkedDevices);
    }

    /**
     * Rejects the request with 403 CAMERA_ENDPOINT_NOT_ENABLED when cameras are turned off in the
     * UI preferences. The UIState is taken from the response's REST user.
     */
    public void beforeEndPoint(RestfulRequest req, RestfulResponse resp,
        RequestPath path) throws Exception {
        final UIState state = (UIState)resp.getRestUser().getUser();
        if(!state.getUIPreferencesInstance().isCamerasEnabled()) {
            throw new HttpCodeException(403, "1.215-CAMERA_ENDPOINT_NOT_ENABLED"); // NOI18N
        }
    }


    /**
     * Rebuilds the full camera object and hands it to state.replace. populateBgImage,
     * newVideoStream and setLinkedDevicesContent call it after they change camera data, so the UI
     * state shows the change.
     */
    @Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
    public void post(UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
        state.replace(get(state, session, partner));
    }



    /**
     * Asks the server to take a snapshot, using the camera's own capture action and parameters.
     * Statuses 200 and 202 both count as success. Any other status is logged and returned to the
     * caller as that same status with CAMERA_NEW_PIC. Nothing in the UI state changes here.
     */
    @Endpoint(description = "Request server to capture a new snapshot for the specified camera.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public void newSnapshot(
        UIState state,
        @PathVar("partner") String partner,
        @HttpParam(value = "operationId", optional = true) String operationId,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId
    ) throws Exception {

        // Unlike the get endpoints, this one does not call clientResource.get and reads the map as
        // it is.
        final Camera camera = state.cameraMap.get(cameraId);

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");

        RestClient.Response response = state.serverRestClient.POST(camera.getCaptureSnapshotRestAction(), camera.getCaptureSnapshotRestParameters());

        // 202 is accepted alongside 200, so a request the server queues is not reported as a
        // failure.
        if (response.getStatus() != 200 && response.getStatus() != 202) {
            log.error("Unable to get new snapshot for ({}:{}:{}) - status {}, errorMessage: {}",
                state.getSiteId(),
                    camera.getId(),
                    camera.getName(),
                    response.getStatus(),
                    response.getErrorMessage());


            throw new HttpCodeException(response.getStatus(), "1.215-CAMERA_NEW_PIC");
        }
    }


    /**
     * Same flow as newSnapshot, but with the camera's clip action and parameters. A status other
     * than 200 or 202 becomes CAMERA_NEW_CLIP with the server's status.
     */
    @Endpoint(gates = "Everyone")
    public void newClip(
        UIState state,
        @PathVar("partner") String partner,
        @HttpParam(value = "operationId", optional = true) String operationId,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId
    ) throws Exception {

        final Camera camera = state.cameraMap.get(cameraId);

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");

        RestClient.Response response = state .serverRestClient.POST(camera.getCaptureClipRestAction(), camera.getCaptureClipRestParameters());

        if (response.getStatus() != 200 && response.getStatus() != 202) {
            log.error("Unable to get new clip for ({}:{}:{}) - status {}, errorMessage: {}",
                    state.getSiteId(),
                    camera.getId(),
                    camera.getName(),
                    response.getStatus(),
                    response.getErrorMessage());
            throw new HttpCodeException(response.getStatus(), "1.215-CAMERA_NEW_CLIP");
        }
    }


    /**
     * Returns a camera still as a JPEG data URI for the requested size. A cached image for that
     * size is returned directly. Otherwise a jpeg live stream is created, its URL is parsed with
     * imageUrlPattern, and the image is fetched with a video token. A missing camera, an unmatched
     * URL, a non-200 fetch or any exception yields a BgImage with no image set, not an error.
     */
    @Endpoint(description = "Request server to capture a new clip for the specified camera.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public BgImage populateBgImage(
        UIState state,
        HttpSession session,
        RestUser restUser,
        @PathVar("partner") String partner,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId,
        @HttpParam(value = "size", optional = true) String size
    ) throws Exception {
        // Example: size large is used as given, while an empty or absent size becomes medium.
        final String vSize = size != null && !size.isEmpty() ? size : "medium";
        
        BgImage result = new BgImage();
        try {
            final Camera camera = state.cameraMap.get(cameraId);
            if (camera != null) {
                // Cached images are kept per size, so medium and large are fetched and stored
                // separately.
                if (camera.getBackgroundImage(vSize) == null) {
                    //no background image yet for given size
                    //get live video url of jpeg stream and parse the address
                    //request image from live video url. Place a header with the video token
                    final LiveVideo liveVideo = LiveVideoStreamFactory.getInstance(state, partner, cameraId, camera.getName(), vSize, "jpeg")
                            .create();
                    final String stream = liveVideo.getUrl();
                    // The stream URL must match imageUrlPattern as a whole; otherwise nothing is
                    // fetched and the empty result is returned.
                    final Matcher m = imageUrlPattern.matcher(stream);
                    if (m.matches()) {
                        final String path = m.group(1);
                        final String pathParams = m.group(2);
                        // The client is rooted at the scheme and host. The path is passed
                        // separately, with size and the token as the request's parameter pairs.
                        final HttpRestClient client = new HttpRestClient(path);
                        // The video token is built from the state's app key and user login, and it
                        // is sent with the requested size.
                        final RestClient.Response r2 = client.invoke("GET", false, pathParams, new String[][] {
                                {"size", vSize},
                                {"X-videoToken", new VideoToken2(state.appKey, state.getUserLogin()).getVideoToken()}
                                }, null, null
                        );
                        if (r2.getStatus() == 200) {
                            // The camera is looked up again under the map lock, because the entry
                            // may have been replaced or removed while the image was fetched. The
                            // image is stored only on a camera still present.
                            synchronized (state.cameraMap) {
                                final Camera cam = state.cameraMap.get(cameraId);
                                if (cam != null) {
                                    // The response bytes are base64 encoded behind a data URI
                                    // prefix, so the client can show the image without another
                                    // request.
                                    final String backgroundImage = "data:image/jpeg;base64," + DatatypeConverter.printBase64Binary(r2.getContentAsByteArray());
                                    cam.setBackgroundImage(vSize, backgroundImage);
                                    result.setBgImage(backgroundImage);
                                }
                            }
                            // Runs after the lock is released and rebuilds the camera list into
                            // the UI state, so the newly cached image is part of it.
                            post(state, session, partner);
                        }
                    }
                } else {
                    result.setBgImage(camera.getBackgroundImage(vSize));
                }
            }
        } catch (Exception e) {
            // Errors of any kind are logged with the site and camera id and then swallowed, so
            // this endpoint never reports a failure status to the client.
            log.error("Error getting BgImage for camera ({}:{}).", state.getSiteId(), cameraId, e);
        }        
        
        return result;
    }


    /**
     * Creates a live stream for one channel of the camera and returns its URL and credentials. The
     * channel must parse as an integer and exist on the camera, otherwise 400 INVALID_PARAM; a
     * failed stream creation gives 500 OPERATION_FAILED. Clients older than V4_0 also get the URL
     * stored on the cached channel and the camera list re-posted. Newer clients use the returned
     * value, because toCameraItem marks this command as a direct response for them.
     */
    @Endpoint(description = "Request from the server a video stream url. It will be received as a delta.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public LiveVideoURL newVideoStream(
            UIState state,
            HttpSession session,
            HttpServletRequest request,
            @PathVar("partner") String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId,
            @HttpParam("channel") String channel) throws Exception {

        final Camera camera = state.cameraMap.get(cameraId);

        LiveVideoURL liveVideoURL = new LiveVideoURL();

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");

        // Only a NumberFormatException from the parse is remapped here. The HttpCodeExceptions
        // thrown inside the block pass through unchanged.
        try
        {
            // Example: channel 2 parses to 2, while a non-numeric value fails the parse and ends
            // as 400.
            int chn = Integer.parseInt(channel);
            liveVideoURL.setChannel(chn);


            final Channel ch = camera.getChannelByNumber(chn);

            if(ch == null) {
                throw new HttpCodeException(400, "1.35-INVALID_PARAM");
            }

            // Size and format come from the channel's own properties; for example, a 320-wide
            // channel with codec rtspHttps gives medium and mpeg.
            final String streamSize = getStreamSizeByChannel(ch);
            final String streamFormat = getStreamFormatByChannel(ch);

            LiveVideo liveVideo = LiveVideoStreamFactory.getInstance(state, partner, cameraId, camera.getName(), streamSize, streamFormat)
                    .create();

            if(liveVideo == null)
                throw new HttpCodeException(500, "1.34-OPERATION_FAILED");

            if(ch!= null) {
                if(Version.isLessThan(state.getSession(), Version.V4_0))
                {
                    // The camera is fetched again from the map, so the URL and credentials land on
                    // the instance stored there now. toCameraItem reads them from there into
                    // liveVideoURLs.
                    final Camera backupToUpdate = state.cameraMap.get(cameraId);
                    if(backupToUpdate!=null) {
                        final Channel c = backupToUpdate.getChannelByNumber(chn);
                        if(c!=null) {
                            c.setRelayStreamUrl(liveVideo.getUrl());
                            c.setUsername(liveVideo.getUsername());
                            c.setPassword(liveVideo.getPassword());
                        }
                    }
                }
            }

            liveVideoURL.setURL(liveVideo.getUrl());
            liveVideoURL.setUsername(liveVideo.getUsername());
            liveVideoURL.setPassword(liveVideo.getPassword());

            // Only older clients need the re-post; V4_0 or later clients read the URL from the
            // returned value.
            if(Version.isLessThan(state.getSession(), Version.V4_0))
                post(state, session, partner);

            return liveVideoURL;
        }
        catch(final NumberFormatException nfe)
        {
            throw new HttpCodeException(400, "1.35-INVALID_PARAM");
        }
    }


    /**
     * Changes the capture-clip-on-motion quick rule. enabled, homeEnabled and awayEnabled must
     * each be a boolean string, and processCaptureClipOnEvent does the work with the camera motion
     * event type.
     */
    @Endpoint(description = "Change the value for capture clip on motion rule for the specified camera.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public void changeRule_captureClipOnMotion(
        UIState state,
        @PathVar("partner") String partner,
        @HttpParam(value = "enabled") String enabled,
        @HttpParam(value = "homeEnabled") String homeEnabled,
        @HttpParam(value = "awayEnabled") String awayEnabled,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId
    ) throws Exception {
        processCaptureClipOnEvent(state, partner, RuleEventType.CAMERA_MOTION, enabled, homeEnabled, awayEnabled, cameraId);
    }


    /**
     * Saves the site's whole linked-devices content with a POST and always ends by throwing. On
     * status 200 it first re-posts the camera list and then throws a 200 OK HttpCodeException.
     * Otherwise it logs and throws the server's status with errorString. Callers therefore never
     * return normally after calling it.
     */
    private void setLinkedDevicesContent(UIState state, String partner, LinkedDevices linkedDevices, String errorString) throws Exception
    {
        // The content path is partner, site, site id, content and linkedDevices, and the whole
        // container is sent as the body.
        RestClient.Response response = state.serverRestClient.POST( partner + "/site/" + state.getSiteId() + "/content/" + "linkedDevices", null, null, linkedDevices );


        if(response.getStatus() == 200) {
            post(state, state.getSession(), partner);
            throw new HttpCodeException(200, "OK"); //$NON-NLS-N$
        }
        else {
            log.error("Unable to save linkedDevice for {} - status {}, errorMessage: {}",state.getSiteId(),response.getStatus(),response.getErrorMessage());

            throw new HttpCodeException(response.getStatus(), errorString);
        }
    }

    /**
     * Finds a camera's entry by exact id match and skips null entries. Returns null when
     * linkedDevices is null or nothing matches; when several entries share the id, the first one
     * wins.
     */
    private LinkedDevicesItem getLinkedDevicesForCamera(final LinkedDevices linkedDevices, final String cameraId)
    {
        if(linkedDevices != null)
        {
            for(LinkedDevicesItem lkItem : linkedDevices.getItems())
            {
                if(lkItem != null && lkItem.getId().equals(cameraId))
                {
                    return lkItem;
                }
            }
        }
        return null;
    }

    /**
     * Adds deviceID to the devices linked with a camera, for V4_4 or later clients only; older
     * clients get 404 ACTION_NOT_FOUND. The camera and the target device must both exist and must
     * differ. A device that is already linked gives 200 OK without contacting the server. On a
     * change, the full content is saved through setLinkedDevicesContent, which ends the request
     * either way.
     */
    @Endpoint(
            description = "Link other devices with a Doorbell Camera.", 
            adminPermission = "AppKey.rr",
            gates = "Everyone") 
    public void linkDevice(
            UIState state,
            HttpSession session,
            @PathVar("partner") String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId,
            @HttpParam(value = "operationId", optional = true) String operationId,
            @HttpParam(value = "deviceID", pattern = DEVICE_ID_PATTERN) String deviceID
    ) throws Exception {
        if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4))
        {
            final Camera camera = state.cameraMap.get(cameraId);

            if (camera == null)
                throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");
            
            // The device is found by the type and index taken from deviceID; for example, lock-3
            // gives type lock and index 3. DEVICE_ID_PATTERN ensures both parts exist.
            if(UIState.getItemByDeviceTypeAndIndex(state.getOldClient(), deviceID.split("-")[0], deviceID.split("-")[1]) == null)
                throw new HttpCodeException(404, "1.516-NO_DEVICE_FOUND");
            
            // A camera whose id equals deviceID, ignoring case, is rejected with 400 before the
            // linked list is touched.
            if(camera.getId().equalsIgnoreCase(deviceID))
                throw new HttpCodeException(400, "1.235-CAMERA_CANNOT_LINK_ITSELF");
            
            // The lock is held across reading, editing and saving the content. Two link or unlink
            // requests on the same lock therefore cannot interleave and lose each other's edits.
            synchronized(state.getLinkedDeviceLock())
            {
                LinkedDevices linkedDevices = state.getLinkedDevices();
                // When no content exists yet, an empty container is built, so the first link
                // creates the content on the server.
                if(linkedDevices==null)
                {
                    linkedDevices = new LinkedDevices();
                }
                
                LinkedDevicesItem currentLinkedDevices = getLinkedDevicesForCamera(linkedDevices,cameraId);
                
                // A camera with no entry gets a new one, which is added to the container before
                // its id list is filled.
                if(currentLinkedDevices == null)
                {
                    currentLinkedDevices = new LinkedDevicesItem();
                    currentLinkedDevices.setId(cameraId);
                    linkedDevices.getItems().add(currentLinkedDevices);
                }
                
                // A duplicate link ends here with a 200 OK exception, so each device id is added
                // to a camera's list at most once.
                if(currentLinkedDevices.getLinkedIds() != null && currentLinkedDevices.getLinkedIds().contains(deviceID))
                {
                    throw new HttpCodeException(200, "OK"); //$NON-NLS-N$
                }
                
                currentLinkedDevices.getLinkedIds().add(deviceID);    
                
                setLinkedDevicesContent(state, partner, linkedDevices, "1.233-CAMERA_LINK_DEVICE");                
            }            
        }
        else
        {
            throw new HttpCodeException(404, "1.208-ACTION_NOT_FOUND");
        }        
    }

    /**
     * Removes deviceID from a camera's links, for V4_4 or later clients only. The camera and the
     * device must exist. If the device is not linked, or the camera has no entry, the request ends
     * with 200 OK and no server call. Otherwise the updated content is saved through
     * setLinkedDevicesContent, under the same lock linkDevice uses.
     */
    @Endpoint(
            description = "Unlink other devices from a Doorbell Camera.", 
            adminPermission = "AppKey.rr",
            gates = "Everyone") 
    public void unlinkDevice(
            UIState state,
            HttpSession session,
            @PathVar("partner") String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId,
            @HttpParam(value = "operationId", optional = true) String operationId,
            @HttpParam(value = "deviceID", pattern = DEVICE_ID_PATTERN) String deviceID
    ) throws Exception {
        if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4))
        {
            final Camera camera = state.cameraMap.get(cameraId);

            if (camera == null)
                throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");
            
            if(UIState.getItemByDeviceTypeAndIndex(state.getOldClient(), deviceID.split("-")[0], deviceID.split("-")[1]) == null)
                throw new HttpCodeException(404, "1.516-NO_DEVICE_FOUND");
            
            synchronized(state.getLinkedDeviceLock())
            {
                LinkedDevices linkedDevices = state.getLinkedDevices();

                LinkedDevicesItem currentLinkedDevices = getLinkedDevicesForCamera(linkedDevices,cameraId);

                // The entry, its id list and the membership are all checked before removal, so an
                // unlink with nothing to remove never reaches the server.
                if(currentLinkedDevices != null && currentLinkedDevices.getLinkedIds() != null && currentLinkedDevices.getLinkedIds().contains(deviceID))
                {
                    currentLinkedDevices.getLinkedIds().remove(deviceID);

                    setLinkedDevicesContent(state, partner, linkedDevices, "1.234-CAMERA_UNLINK_DEVICE");            
                }
                else
                {
                    throw new HttpCodeException(200, "OK"); //$NON-NLS-N$
                }
            }
        }
        else
        {
            throw new HttpCodeException(404, "1.208-ACTION_NOT_FOUND");
        }  
    }

    /**
     * Applies site events to the cached doorbell state. Each event's camera id is rebuilt from the
     * session's camera prefix and the event's device index. For a doorbell camera, an
     * audioStreamsAvailable event overwrites the matching point on its instance. A sessionsActive
     * Inactive event from this user's login marks its audio session inactive. Nothing happens when
     * instances are null or no cameras are cached.
     */
    @Override
    public void processEvents(UIState uis, final AbstractUIRestService.SiteEvents events) throws Exception {
        if(uis.instances==null || Utilities.isEmpty(uis.cameraMap)) return;
        
        for(final AbstractUIRestService.SiteEvent e: events.getEvent()) {
            // Example: with prefix camera- and device index 4, the lookup key is camera-4, which
            // matches the ids in cameraMap.
            final String deviceId = Utilities.getDevicePrefix(uis.getSession(), DeviceType.CAMERA, "camera") + e.getDeviceIndex();
            final Camera c = uis.cameraMap.get(deviceId);
            if (c != null && isDoorbellCamera(c)) {
                if (isAudioStreamsAvailableMediaType(e.getMediaType())) {
                    final Instance instance = Utilities.getInstanceByIndex(uis.getInstances(), Long.toString(e.getDeviceIndex()), "camera"); //NON-NLS-N
                    if (instance != null)
                    for (final Point point : instance.getPoints().getPoint()) {
                        if (point != null && isAudioStreamsAvailableMediaType(point.getMediaType())) {
                            point.getContent().clear();
                            point.getContent().add(e.getValue());
                            point.setTs(e.getTs());
                            break;
                        }
                    } //for - all point instances for a doorbell camera
                } //if - audioStreamsAvailable event
                // The session is cleared only when the value is exactly Inactive and the source
                // belongs to the logged-in user, so another user's session ending leaves this one
                // unchanged.
                if ("camera/sessionsActive".equals(e.getMediaType()) && isCameraSessionInactiveForUser(e.getSource(), e.getValue(), uis)) { //NON-NLS-1
                    uis.setAudioSessionInactiveForCamera(c.getId());
                }
            } //if - item is a doorbell camera
            // Checked for every event whatever its device index, independent of the camera lookup
            // above.
            if ("gateway/connected".equals(e.getMediaType()) && "Not Connected".equals(e.getValue())) { //NON-NLS-1 //NON-NLS-2
                //when the gateway connection goes away (for whatever reason) we need to 
                //mark all audio sessions as inactive
                for (final Camera x : uis.cameraMap.values()) {
                    if (isDoorbellCamera(x)) {
                        uis.setAudioSessionInactiveForCamera(x.getId());
                    }
                }
            } //if - Not Connected event
        } //for - all events in response      
    }

    /**
     * A camera counts as a doorbell when its tag string contains doorbell. An empty camera or
     * empty tags is not a doorbell.
     */
    private static boolean isDoorbellCamera(final Camera camera) {
        return !Utilities.isEmpty(camera) && isValueContainedInTags(camera.getTags(), DOORBELL_CAMERA_TAG);
    }
    
    /**
     * Same test on the built item, whose tags toCameraItem may have extended with the doorbell tag
     * taken from the instance.
     */
    private static boolean isDoorbellCamera(final CameraItem cameraItem) {
        return !Utilities.isEmpty(cameraItem) && isValueContainedInTags(cameraItem.getTags(), DOORBELL_CAMERA_TAG);
    }
    
    /**
     * A plain substring test on the whole tag string: outdoor,doorbell contains doorbell, and so
     * would any longer tag that includes the word.
     */
    private static boolean isValueContainedInTags(final String tags, final String value) {
        return !Utilities.isEmpty(tags) && !Utilities.isEmpty(value) && tags.contains(value);
    }
    
    /**
     * True only for exactly camera/audioStreamsAvailable; an empty media type gives false.
     */
    private boolean isAudioStreamsAvailableMediaType(final String mediaType) {
        return !Utilities.isEmpty(mediaType) && "camera/audioStreamsAvailable".equals(mediaType); //NON-NLS-1
    }
    
    /**
     * The source is split on the pipe character, and only its first part is compared with the
     * user's login, so a source of login|rest matches that login.
     */
    private boolean isCameraSessionInactiveForUser(final String theSource, final String theValue, final UIState uis) {
        return "Inactive".equals(theValue) && !Utilities.isEmpty(theSource) && theSource.split("\\|")[0].equals(uis.getUserLogin());
    }


    // build the CameraItem (state and commands) for a camera
    private CameraItem toCameraItem(UIState uis, final Camera camera, final LinkedDevices linkedDevices) throws Exception {

        // Builds the item in three stages: identity and tags, then state with stream URLs and
        // quick-rule states, then commands. Action commands exist only when the camera is online,
        // while change-rule commands may be added for offline cameras too. The command set may
        // therefore be null, partial or full.
        final CameraItem ci = new CameraItem();

        ci.setId(camera.getId());

        ci.setDevIndex(camera.getDevIndex());

        ci.setName(camera.getName());

        String tags = camera.getTags();

        // The camera's front-end instance is found by the numeric part of its id. It supplies
        // extra tags here and the available functions for the commands below.
        final Instance i = Utilities.getInstanceByIndex(uis.getInstances(), ci.getId().split("-")[1], "camera"); //NON-NLS-N
        // For V4_4 or later clients, the doorbell tag is appended when only the instance carries
        // it. For example, tags outdoor become outdoor,doorbell, so isDoorbellCamera on the item
        // sees it.
        if (Version.isGreaterThanOrEqualTo(uis.getSession(), Version.V4_4) && !Utilities.isEmpty(i) && isValueContainedInTags(i.getTags(), DOORBELL_CAMERA_TAG) && !isValueContainedInTags(tags, DOORBELL_CAMERA_TAG)) {
            tags += ","+DOORBELL_CAMERA_TAG; //NON-NLS
        }
        
        // A link tag is appended for each linked device id whose index still resolves to a known
        // item. For example, a camera linked to lock-3, with item 3 present, gets link.lock-3
        // after a comma, or as the whole tag string when tags were null.
        if(linkedDevices != null)
        {
            for(LinkedDevicesItem lkItem : linkedDevices.getItems())
            {
                if(lkItem!=null &&  lkItem.getId()!=null && lkItem.getId().equals(String.valueOf(ci.getId())))
                {
                    for(String id : lkItem.getLinkedIds())
                    {
                        if(id != null
                                && !id.isEmpty()) 
                        {
                            // An id without exactly one hyphen gives an empty index, and the
                            // lookup on that empty index decides whether a tag is added.
                            String index = id.split("-").length == 2 ? id.split("-")[1] : ""; //NON-NLS-N
                            if(uis.getItemByDeviceIndex(index) != null) 
                            {
                                if (tags == null) 
                                {
                                    tags = "link."+id; //NON-NLS
                                }
                                else 
                                {
                                    tags += ",link."+id; //NON-NLS
                                }
                            }
                        }
                    }
                }
            }
        }
        
        ci.setTags(tags);
        
        ci.setClipChannel(camera.getClipChannel());

        // Decides from the final tags and motion support which of the three quick rules apply. It
        // is built after setTags so that the added doorbell and link tags count.
        final CameraQuickRulesFeature cqrf = new CameraQuickRulesFeature(uis, ci.getTags(), camera.isMotionSensorSupported());
        final CameraItemState cis = new CameraItemState();

        
        cis.setIcon(camera.getIcon());

        cis.setSort(camera.getSort().getValue());
        cis.setStatusTxt(camera.getStatusText());
        cis.setTroubleTxt(camera.getTroubleText());

        // The stream count is set only when it is positive, so zero or null leave the field unset.
        if (!Utilities.isEmpty(camera.getAudioStreamsAvailable()) && camera.getAudioStreamsAvailable() > 0) {
            cis.setAudioStreamsAvailable(new BigInteger(camera.getAudioStreamsAvailable().toString()));
        }

        cis.setBgImage(camera.getBackgroundImage());

        // One URL entry per channel, holding the relay URL and credentials cached on the channel;
        // only newVideoStream fills these, and only for pre-V4_0 clients.
        if(camera.getChannels() != null)
        {
            for(Channel ch : camera.getChannels())
            {
                LiveVideoURL luv = new LiveVideoURL();
                luv.setChannel(ch.getChannelNumber());
                luv.setURL(ch.getRelayStreamUrl());
                luv.setUsername(ch.getUsername());
                luv.setPassword(ch.getPassword());
                cis.getLiveVideoURLs().add(luv);
            }
        }

        
        // Becomes true when any quick rule applies, even when the rule states are left out because
        // the client did not ask for quick-rule data.
        boolean atLeastOneCameraQr = false;

        if (cqrf.isCaptureClipOnMotionEnabled()) {
            atLeastOneCameraQr = true;
            
            if (uis.getUpdatesMoreData().isQuickRulesIncluded()) {
                // Rule info read from existing rules wins. When it is empty, the state comes from
                // saved default values, which are shown but never marked enabled.
                final CameraRuleParser rp = new CameraRuleParser();
                final SimpleRuleInfo ri = rp.getCameraEventRuleInfo(RuleEventType.CAMERA_MOTION, uis, camera.getId().split("-")[1]);
                final RuleStateItems rsi = ri.isEmpty() ? getRuleStateItems(uis, camera.getId(), RuleEventType.CAMERA_MOTION) : getRuleCaptureClipOnEvent(ri);
                cis.setRuleCaptureClipOnMotion(rsi);
            }
        }


        if (cqrf.isPlayChimeOnMotionEnabled()) {
            atLeastOneCameraQr = true;
            
            if (uis.getUpdatesMoreData().isQuickRulesIncluded()) {
                final WSHCameraMotionPlayChimeToneRule r = new WSHCameraMotionPlayChimeToneRule(uis, camera.getId(), new ChimeItemList(uis).getChimeRRAFormat(0));
                cis.setRulePlayChimeToneOnMotion(new ChimeRuleToPlayToneOnEvent(uis, r).getState());
            }
        }


        if (cqrf.isPlayChimeOnButtonPressedEnabled()) {
            atLeastOneCameraQr = true;
            
            if (uis.getUpdatesMoreData().isQuickRulesIncluded()) {
                final WSHDoorbellPressPlayChimeToneRule r = new WSHDoorbellPressPlayChimeToneRule(uis, camera.getId(), new ChimeItemList(uis).getChimeRRAFormat(0));
                cis.setRulePlayChimeToneOnButtonPressed(new ChimeRuleToPlayToneOnEvent(uis, r).getState());
            }
        }

        
        cis.setQuickRules(atLeastOneCameraQr);
        ci.setState(cis);


        CameraItemCommands cicommands = null;
        
        // Offline cameras get no action commands; cicommands stays null unless a change-rule
        // command is added further down.
        if (camera.isOnline()) {

            cicommands = new CameraItemCommands();
            
            // Cameras with channels get a channel picker built from their real channels, plus clip
            // and snapshot commands that use the camera's own actions.
            if(camera.getChannels() != null)
            {
                final CommandSelectOptionsVideoStream cso_channel = new CommandSelectOptionsVideoStream();
                cso_channel.setType("select");

                for(Channel ch : camera.getChannels()) {

                    final VideoStreamOption vso = new VideoStreamOption();

                    vso.setValue(ch.getChannelNumber());
                    vso.setCodec(ch.getCodec());
                    vso.setMaxWidth(ch.getMaxWidth());
                    vso.setMaxHeight(ch.getMaxHeight());
                    // A non-positive bitrate is sent as null so the option leaves it out, and a
                    // missing audio value becomes an empty string.
                    vso.setMaxBitrateKb(ch.getMaxBitrateKb()>0?ch.getMaxBitrateKb():null);
                    vso.setAudio(ch.getAudio()!=null && !ch.getAudio().isEmpty()?ch.getAudio():"");

                    cso_channel.getOptions().add(vso);
                }

                final CameraItemCommandLiveVideoParams cicmd_params = new CameraItemCommandLiveVideoParams();
                cicmd_params.setChannel(cso_channel);

                final CameraItemCommandLiveVideo cicmd = new CameraItemCommandLiveVideo();

                cicmd.setMethod(POST_METHOD);
                cicmd.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", ci.getId() + "/newVideoStream"));
                cicmd.setParams(cicmd_params);
                // V4_0 or later clients receive the stream URL as a direct response; older ones
                // get it through the re-posted state, matching the version split in
                // newVideoStream.
                if(Version.isGreaterThanOrEqualTo(uis.getSession(), Version.V4_0))
                    cicmd.setDirectResponse(Boolean.TRUE);

                cicommands.setGetLiveVideoURL(cicmd);

                final Command captureClipCommand = new Command();
                captureClipCommand.setAction(camera.getCaptureClipAction());
                captureClipCommand.setMethod(POST_METHOD);
                cicommands.setCaptureClip(captureClipCommand);

                final Command captureSnapshotCommand = new Command();
                captureSnapshotCommand.setAction(camera.getCaptureSnapshotAction());
                captureSnapshotCommand.setMethod(POST_METHOD);
                cicommands.setCaptureSnapshot(captureSnapshotCommand);

            }
            else
            {
                // Cameras without channels get a fixed picker of two https-jpeg options, values 90
                // and 91, for V4_1 or later clients only. Older clients get no live-video command,
                // and no clip or snapshot command either.
                if(Version.isGreaterThanOrEqualTo(uis.getSession(), Version.V4_1))
                {
                    final CameraItemCommandLiveVideoParams cicmd_params = new CameraItemCommandLiveVideoParams();

                    final CommandSelectOptionsVideoStream cso_channel = new CommandSelectOptionsVideoStream();
                    cso_channel.setType("select");

                    final VideoStreamOption vso90 = new VideoStreamOption();
                    vso90.setValue(90);
                    vso90.setCodec("https-jpeg");
                    vso90.setMaxWidth(640);
                    vso90.setMaxHeight(320);
                    vso90.setMaxBitrateKb(512);
                    vso90.setAudio("");
                    cso_channel.getOptions().add(vso90);

                    final VideoStreamOption vso91 = new VideoStreamOption();
                    vso91.setValue(91);
                    vso91.setCodec("https-jpeg");
                    vso91.setMaxWidth(320);
                    vso91.setMaxHeight(240);
                    vso91.setMaxBitrateKb(256);
                    vso91.setAudio("");
                    cso_channel.getOptions().add(vso91);

                    cicmd_params.setChannel(cso_channel);

                    final CameraItemCommandLiveVideo cicmd = new CameraItemCommandLiveVideo();

                    cicmd.setMethod(POST_METHOD);
                    cicmd.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", ci.getId() + "/newVideoStream"));
                    cicmd.setParams(cicmd_params);
                    // Direct response is set unconditionally here, since this branch already
                    // requires V4_1.
                    cicmd.setDirectResponse(Boolean.TRUE);

                    cicommands.setGetLiveVideoURL(cicmd);

                }
            }



            // build the cso object with size options and include as a param with POST of populateBgImage
            final CommandSelectOptions cso_size = new CommandSelectOptions();
            cso_size.setType("select");

            // Only medium and large are offered, and populateBgImage falls back to medium when no
            // size is given.
            final Option option1Medium = new Option();
            option1Medium.setValue("medium");
            cso_size.getOptions().add(option1Medium);

            final Option option2Large = new Option();
            option2Large.setValue("large");
            cso_size.getOptions().add(option2Large);

            final CameraItemCommandPopulateBGImageParams cicmd2_params = new CameraItemCommandPopulateBGImageParams();
            cicmd2_params.setSize(cso_size);
            final CameraItemCommandPopulateBGImage cicmd2 = new CameraItemCommandPopulateBGImage();
            cicmd2.setParams(cicmd2_params);
            cicmd2.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", camera.getId() + "/populateBgImage"));
            cicmd2.setMethod(POST_METHOD);
            // Direct response for V4_0 or later, so the image comes back in the reply to
            // populateBgImage.
            if(Version.isGreaterThanOrEqualTo(uis.getSession(), Version.V4_0))
                cicmd2.setDirectResponse(Boolean.TRUE);
            cicommands.setPopulateBgImage(cicmd2);
            
            if(Version.isGreaterThanOrEqualTo(uis.getSession(), Version.V4_4))
            {                     
                //don't support camera tags prior to 4.4 
                //if the camera supports the capability.instance/addTag functionality,
                //add a command for linking devices
                if (isDoorbellCamera(ci) && i != null) 
                {
                    // The loop stops once both functions have been seen. Each function found sets
                    // its own command, so an instance with only addTag gets a link command and no
                    // unlink command.
                    boolean foundAddCmd = false;
                    boolean foundRemoveCmd = false;
                    for (Function f : i.getFunctions().getFunction()) 
                    {
                        if(foundAddCmd && foundRemoveCmd)
                        {
                            break;
                        }
                        
                        if (INSTANCE_ADD_TAG.equalsIgnoreCase(f.getMediaType()))
                        {
                            foundAddCmd = true;
                            CameraLinkCommand linkCommand = new CameraLinkCommand();
                            
                            buildLinkUnlinkCommandCommonBody(linkCommand);
                            String action = UIResource.ClientResource.getActionForCommand(uis, "camera", ci.getId() + "/linkDevice"); //NON-NLS
                            linkCommand.setAction(action);
                            cicommands.setLinkDevice(linkCommand);
                        }
                        else if (INSTANCE_REMOVE_TAG.equalsIgnoreCase(f.getMediaType()))
                        {
                            foundRemoveCmd = true;
                            CameraLinkCommand unlinkCommand = new CameraLinkCommand();
                            buildLinkUnlinkCommandCommonBody(unlinkCommand);
                            String action = UIResource.ClientResource.getActionForCommand(uis, "camera", ci.getId() + "/unlinkDevice"); //NON-NLS
                            unlinkCommand.setAction(action);
                            cicommands.setUnlinkDevice(unlinkCommand);
                        }
                    } //for - all front-end camera functions
                } //if - camera supports doorbell functionality 
                
                // Audio commands depend on the instance's functions and on the session flag in
                // UIState. audioInitialize is offered only while no session is active and the
                // camera reports at least one audio stream. Keepalive and release are offered only
                // while a session is active, so the two groups never appear together.
                if (i != null && i.getFunctions() != null) {
                    if(getInstanceFunction(i.getFunctions().getFunction(), "camera/audioInitialize") != null
                            && camera.getAudioStreamsAvailable() != null
                            && camera.getAudioStreamsAvailable() > 0
                            && !uis.isAudioSessionActiveForCamera(camera.getId())) 
                    {
                        final CameraItemCommandAudioInitialize audioInitialize = new CameraItemCommandAudioInitialize();                        
                        audioInitialize.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", camera.getId() + "/audioInitialize")); //NON-NLS
                        audioInitialize.setMethod(POST_METHOD);
                        audioInitialize.setDirectResponse(Boolean.TRUE);
                                           
                        final CameraItemCommandAudioInitializeParams audioInitializeParams = new CameraItemCommandAudioInitializeParams();
                        final CameraItemCommandLiveVideoUpstreamAudioCodec audioCodecs = new CameraItemCommandLiveVideoUpstreamAudioCodec();
                        audioCodecs.setType("select");
                                             
                        // With no codec stored on the camera, G.711ulaw is offered alone.
                        // Otherwise the stored comma-separated list is split into one option per
                        // codec, in stored order.
                        final String audioCodecsInput = Utilities.isEmpty(camera.getUpstreamAudioCodec()) ? "G.711ulaw" : camera.getUpstreamAudioCodec();
                        for(final String audioCodec : Arrays.asList(audioCodecsInput.split(","))) {
                            final AudioCodecOption codec = new AudioCodecOption();
                            codec.setValue(audioCodec);
                            audioCodecs.getOptions().add(codec);
                        }
                       
                        audioInitializeParams.setUpstreamAudioCodec(audioCodecs);
                        audioInitialize.setParams(audioInitializeParams);

                        cicommands.setAudioInitialize(audioInitialize);
                    }
                    if(uis.isAudioSessionActiveForCamera(camera.getId()))
                    {
                        final CommandTextInput audioStreamIdInput = new CommandTextInput();
                        audioStreamIdInput.setType("textInput"); //NON-NLS
                        // Stream ids must be 1 to 255 characters; keepalive and release use the
                        // same limits.
                        audioStreamIdInput.setMinChars(1);
                        audioStreamIdInput.setMaxChars(255);
                        
                        final CameraItemCommandAudioParams audioKeepaliveParams = new CameraItemCommandAudioParams();
                        audioKeepaliveParams.setAudioStreamId(audioStreamIdInput);

                        final CameraItemCommandAudio audioKeepalive = new CameraItemCommandAudio();
                        audioKeepalive.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", camera.getId() + "/audioKeepalive")); //NON-NLS
                        audioKeepalive.setMethod(POST_METHOD);
                        audioKeepalive.setParams(audioKeepaliveParams);

                        cicommands.setAudioKeepalive(audioKeepalive);                    
                        
                        // A separate input object is built for the release command rather than
                        // sharing the keepalive one.
                        final CommandTextInput audioStreamIdInput2 = new CommandTextInput();
                        audioStreamIdInput2.setType("textInput"); //NON-NLS
                        audioStreamIdInput2.setMinChars(1);
                        audioStreamIdInput2.setMaxChars(255);
                        
                        final CameraItemCommandAudioParams audioReleaseParams = new CameraItemCommandAudioParams();
                        audioReleaseParams.setAudioStreamId(audioStreamIdInput2);

                        final CameraItemCommandAudio audioRelease = new CameraItemCommandAudio();
                        audioRelease.setAction(UIResource.ClientResource.getActionForCommand(uis, "camera", camera.getId() + "/audioRelease")); //NON-NLS
                        audioRelease.setMethod(POST_METHOD);
                        audioRelease.setParams(audioReleaseParams);

                        cicommands.setAudioRelease(audioRelease);
                        
                    } //if - audio session has been initialized for camera 
                } //if - camera instance has functions
            } //if - v4_4 or higher client request
        } //if - camera is online 
       
        // The capture-clip change-rule command is added even for offline cameras, creating the
        // command set if needed, but only when the client asked for quick-rule data.
        if (cqrf.isCaptureClipOnMotionEnabled() && uis.getUpdatesMoreData().isQuickRulesIncluded()) {
            final ICGlobal icglobal = ICGlobalFactory.getInstanceForSessionLocale(uis.getSession());
            if (cicommands == null) {
                cicommands = new CameraItemCommands();
            }
            
            cicommands.setChangeRuleCaptureClipOnMotion(getChangeRuleCaptureClip(uis, icglobal, camera.getName(), camera.getCameraCaptureClipOnEventRule(RuleEventType.CAMERA_MOTION).getChangeRuleCaptureClipOnEventAction()));
        }


        if (cqrf.isPlayChimeOnMotionEnabled() && uis.getUpdatesMoreData().isQuickRulesIncluded()) {
            // Without any chime tones the action is null, and the command is still built with that
            // null action.
            final String action = !Utilities.isEmpty(ChimeTone.getInstance(uis).getTones())
                    ? camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE).getChangeRulePlayChimeToneOnEventAction()
                    : null;
            final WSHCameraMotionPlayChimeToneRule r = new WSHCameraMotionPlayChimeToneRule(uis, camera.getId(), new ChimeItemList(uis).getChimeRRAFormat(0));
            final ChimeRuleToPlayToneOnEvent o = new ChimeRuleToPlayToneOnEvent(uis, r);
            if (cicommands == null) {
                cicommands = new CameraItemCommands();
            }
            cicommands.setChangeRulePlayChimeToneOnMotion(o.getCommand(action));
        }


        // Same pattern for the doorbell-press rule: the action is null when no tones exist.
        if (cqrf.isPlayChimeOnButtonPressedEnabled() && uis.getUpdatesMoreData().isQuickRulesIncluded()) {
            final String action = !Utilities.isEmpty(ChimeTone.getInstance(uis).getTones())
                    ? camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE).getChangeRulePlayChimeToneOnEventAction()
                    : null;
            final WSHDoorbellPressPlayChimeToneRule r = new WSHDoorbellPressPlayChimeToneRule(uis, camera.getId(), new ChimeItemList(uis).getChimeRRAFormat(0));
            final ChimeRuleToPlayToneOnEvent o = new ChimeRuleToPlayToneOnEvent(uis, r);
            if (cicommands == null) {
                cicommands = new CameraItemCommands();
            }
            cicommands.setChangeRulePlayChimeToneOnButtonPressed(o.getCommand(action));
        }
        
        // Null when the camera is offline and no change-rule command applies.
        ci.setCommands(cicommands);
        

        return ci;
    }

    /**
     * Maps channel width to a stream size: widths 160 and 320 give medium, and any other width,
     * for example 640, gives large.
     */
    private String getStreamSizeByChannel(Channel ch) {
        final int maxWidth = ch.getMaxWidth();

        return maxWidth == 160 || maxWidth == 320 ? "medium" : "large";
    }

    private String getStreamFormatByChannel(Channel ch) {
        //getting video stream format from channel codec
        String result = ch.getCodec().startsWith("rtspHttps") ? "mpeg" : "mjpg";
        // Later tests override earlier ones, so the precedence is https-jpeg, flv, https-mjpeg,
        // rtspHttps. For example, https-jpeg gives jpeg, rtspHttps gives mpeg, and an unlisted
        // codec gives mjpg.
        result = ch.getCodec().startsWith("https-mjpeg") ? "mjpg" : result;
        result = ch.getCodec().startsWith("flv") ? "flv" : result;
        return ch.getCodec().startsWith("https-jpeg") ? "jpeg" : result;
    }
        

    /**
     * Shared body of the link and unlink commands: POST, no direct response, and a deviceID text
     * input of 1 to 200 characters. The endpoints check that input further against
     * DEVICE_ID_PATTERN.
     */
    private void buildLinkUnlinkCommandCommonBody(CameraLinkCommand command)
    {
        command.setMethod(HTTP_POST_METHOD);
        command.setDirectResponse(Boolean.FALSE);
                    
        CameraLinkCommandDeviceIDParams deviceIDParams = new CameraLinkCommandDeviceIDParams();
                
        CommandTextInput deviceID = new CommandTextInput();
        deviceID.setType("textInput"); //NON-NLS
        deviceID.setMinChars(1);
        deviceID.setMaxChars(200);
                
        deviceIDParams.setDeviceID(deviceID);
        command.setParams(deviceIDParams);
    }

    /**
     * Returns the first function whose media type equals mediaType, ignoring case. Returns null
     * when the list or mediaType is empty or nothing matches.
     */
    private Function getInstanceFunction(final List<Function> functions, final String mediaType) {
        if (Utilities.isEmpty(functions) || Utilities.isEmpty(mediaType)) {
            return null;
        }
        for (final Function function : functions) {
            if (mediaType.equalsIgnoreCase(function.getMediaType())) {
                return function;
            }
        }
        return null;
    }

    /**
     * Turns existing rule info into state. For example, home true and away false give enabled
     * true, home true and away false; empty info gives all three false.
     */
    private RuleStateItems getRuleCaptureClipOnEvent(final SimpleRuleInfo capClipOnEvent) {
        // Sets the Enable state
        // Enable is true if either Away or Home is enabled
        final RuleStateItems rsi = new RuleStateItems();
        rsi.setEnabled(!Utilities.isEmpty(capClipOnEvent) && (capClipOnEvent.isAwayEnabled() || capClipOnEvent.isHomeEnabled()));
        rsi.setHomeEnabled(!Utilities.isEmpty(capClipOnEvent) && capClipOnEvent.isHomeEnabled());
        rsi.setAwayEnabled(!Utilities.isEmpty(capClipOnEvent) && capClipOnEvent.isAwayEnabled());
        return rsi;
    }
    
    /**
     * Used when no rule exists. Enabled is always false, and home and away come from the defaults
     * processCaptureClipOnEvent saves under the same event and device path, or home false and away
     * true when none were saved.
     */
    private RuleStateItems getRuleStateItems(final UIState uis, final String cameraId, final RuleEventType eventType) {
        final RuleStateItems rsi = new RuleStateItems();
        rsi.setEnabled(false);
        final DefaultRuleValuesDealer valueDealer = new DefaultRuleValuesDealer(uis, new ContentManagerPathInfo(eventType, new DeviceId(cameraId), new DeviceId(cameraId)));
        final SimpleRuleDefaultValue defaultValue = (SimpleRuleDefaultValue)valueDealer.loadDefaultRuleValues();
        if(defaultValue != null) {
            rsi.setHomeEnabled(defaultValue.isHomeEnabled());
            rsi.setAwayEnabled(defaultValue.isAwayEnabled());            
        } else {
            rsi.setHomeEnabled(false);
            rsi.setAwayEnabled(true);
        }
        return rsi;
    }

    /**
     * Builds the capture-clip change-rule command: the given action, POST, localized busy text,
     * home and away captions, and three boolean params enabled, homeEnabled and awayEnabled. These
     * match the parameters of changeRule_captureClipOnMotion, and the camera name is inserted into
     * the enabled caption.
     */
    private ChangeRuleState getChangeRuleCaptureClip(final UIState uis, final ICGlobal icglobal, final String name, final String capClipAction) {
        final ChangeRuleState crs = new ChangeRuleState();
        crs.setAction(capClipAction);
        crs.setMethod(HTTP_POST_METHOD);
        crs.setBusyStatusTxt(icglobal.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL")); // NOI18N

        final CaptionInfoTxt infoTxt = new CaptionInfoTxt();

        final CaptionItem infoTxtHome = new CaptionItem();
        infoTxtHome.setTitle(icglobal.string("STR.RRA.IC.STRONG.SPAN", icglobal.string("STR.RRA.QUICK_RULES.HOME.TITLE")));
        infoTxtHome.setText(icglobal.string("STR.RRA.QUICK_RULES.HOME.TEXT"));
        infoTxt.setHome(infoTxtHome);

        final CaptionItem infoTxtAway = new CaptionItem();
        infoTxtAway.setTitle(icglobal.string("STR.RRA.IC.STRONG.SPAN", icglobal.string("STR.RRA.QUICK_RULES.AWAY.TITLE")));
        infoTxtAway.setText(icglobal.string("STR.RRA.QUICK_RULES.AWAY.TEXT"));

        infoTxt.setAway(infoTxtAway);

        crs.setInfoTxt(infoTxt);


        final ChangeRuleStateParams params = new ChangeRuleStateParams();

        final ChangeRuleStateSelectOptions enabledOptions = new ChangeRuleStateSelectOptions();
        enabledOptions.setType("boolean");
        enabledOptions.setLabel(icglobal.string("STR.RRA.ENABLE"));
        enabledOptions.setCaption(icglobal.string("STR.RRA.QUICK_RULES.CAPTURE.CLIP.ON.MOTION.ENABLED.CAPTION", icglobal.string("STR.RRA.IC.STRONG.SPAN", name)));
        params.setEnabled(enabledOptions);


        final ChangeRuleStateSelectOptions homeOptions = new ChangeRuleStateSelectOptions();
        homeOptions.setType("boolean");
        homeOptions.setLabel(icglobal.string("STR.RRA.QUICK_RULES.CAPTURE.CLIP.ON.MOTION.HOME.ENABLED.LABEL"));
        params.setHomeEnabled(homeOptions);


        final ChangeRuleStateSelectOptions awayOptions = new ChangeRuleStateSelectOptions();
        awayOptions.setType("boolean");
        awayOptions.setLabel(icglobal.string("STR.RRA.QUICK_RULES.CAPTURE.CLIP.ON.MOTION.AWAY.ENABLED.LABEL"));
        params.setAwayEnabled(awayOptions);


        crs.setParams(params);

        return crs;
    }

    /**
     * Accepts a value only when it is non-empty and its trimmed lower-case form is in
     * RulesUtilities.BOOLEAN_VALUES; otherwise it throws 400 with a localized message naming
     * paramName. The result is true only for true in any letter case after trimming, so any other
     * accepted value returns false.
     */
    private boolean parseBoolean(final String value,
                                 final String paramName,
                                 final String siteId,
                                 final String cameraId,
                                 final String cameraName,
                                 final ICGlobal global) {
        if (Utilities.isEmpty(value)) {
            log.error("Unable to set caption clip on motion ({}:{}:{})) - bad input", siteId, cameraId, cameraName);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", paramName));
        }
        if (!RulesUtilities.BOOLEAN_VALUES.contains(value.trim().toLowerCase())) {
            log.error("Unable to set caption clip on motion ({}:{}:{})) - bad input", siteId, cameraId, cameraName);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", paramName));
        }
        return Boolean.parseBoolean(value.trim());
    }
    
    /**
     * Applies a capture-clip quick-rule change. The rule must apply to the camera and the client
     * must include quick-rule data, otherwise 404 NO_SUCH_RESOURCE. All three inputs are parsed
     * before anything is written, and nothing is written when they equal the current state.
     */
    private void processCaptureClipOnEvent(final UIState state,
                                           final String partner,
                                           final RuleEventType eventType,
                                           String enabled,
                                           String homeEnabled,
                                           String awayEnabled,
                                           final String deviceId) throws Exception {
        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        // Reads through get, which refreshes client state and itself throws 404 for an unknown id.
        CameraItem camera = get(state, state.getSession(), partner, deviceId);
        if(camera == null) {
            throw new HttpCodeException(404, global.string("STR.ERRORCODES.1.215-CAMERA_NOT_FOUND"));
        }

        // The current state as toCameraItem built it, used only to detect whether anything
        // changed.
        RuleStateItems ruleState = camera.getState().getRuleCaptureClipOnMotion();

        //capture clip is enabled for camera or not
        final CameraQuickRulesFeature quickRules = new CameraQuickRulesFeature(state, camera.getTags(), true);
        // Motion support is passed as true here, so the check depends on the tags and not on the
        // camera's capability flag.
        if (!quickRules.isCaptureClipOnMotionEnabled() || !state.getUpdatesMoreData().isQuickRulesIncluded()) {
            throw new HttpCodeException(404, global.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }
        
        // Each flag is parsed with its own localized label, so an error message names the field
        // that failed.
        final boolean capClipIsEnabled = parseBoolean(enabled, global.string("STR.RRA.ENABLE"), state.getSiteId(), camera.getId(), camera.getName(), global);
        final boolean capClipHomeIsEnabled = parseBoolean(homeEnabled, global.string("STR.RRA.QUICK_RULES.WHILE_HOME.LABEL"), state.getSiteId(), camera.getId(), camera.getName(), global);
        final boolean capClipAwayIsEnabled = parseBoolean(awayEnabled, global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"), state.getSiteId(), camera.getId(), camera.getName(), global);

        if (capClipIsEnabled != ruleState.isEnabled() || 
                capClipHomeIsEnabled != ruleState.isHomeEnabled() || 
                capClipAwayIsEnabled != ruleState.isAwayEnabled()) {

            final CameraRuleBuilder ruleBuilderFor43 = new CameraRuleBuilder();
            // Enabling builds rule info from home and away; disabling passes null rule info to
            // changeRuleForDevice.
            final SimpleRuleInfo simpleRuleInfo = capClipIsEnabled ? ruleBuilderFor43.getSimpleRuleInfo(eventType,
                                                                                                        deviceId,
                                                                                                        capClipHomeIsEnabled,
                                                                                                        capClipAwayIsEnabled)
                                                                      : null;
            // The rule is written for the numeric index of the camera id, for example 12 for
            // camera-12.
            final int changeRuleStatus = ruleBuilderFor43.changeRuleForDevice(state, 
                                                                                eventType, 
                                                                                camera.getId().split("-")[1], 
                                                                                simpleRuleInfo);
            // Status 1 counts as success. Statuses 3, 4 and 6 give a create error, and 5 resets
            // the rules cache and gives a restore error. Any other status returns without an error
            // and without a cache reset.
            switch(changeRuleStatus) {
            case 1:
                //set the default values for the time being if we have no rule on motion
                if (!capClipIsEnabled && (capClipHomeIsEnabled || capClipAwayIsEnabled)) {
                    // Reached when the rule is disabled but home or away was chosen. Those choices
                    // are saved as defaults under the camera's path, where getRuleStateItems reads
                    // them on the next build. Example: enabled false, home true and away false
                    // saves home true and away false.
                    final SimpleRuleDefaultValue defaultRuleValue = new SimpleRuleDefaultValue(capClipHomeIsEnabled, capClipAwayIsEnabled);
                    final DefaultRuleValuesDealer valueDealer = new DefaultRuleValuesDealer(state, 
                                                                                            new ContentManagerPathInfo(eventType, 
                                                                                                                       new DeviceId(camera.getId()),
                                                                                                                       new DeviceId(camera.getId())));
                    valueDealer.saveDefaultRuleValues(defaultRuleValue);                    
                }
                // Clearing the rules cache makes the next item build read the new rule.
                state.resetRulesCache(this);
                return;
            case 3:
            case 4:
            case 6:
                throw new HttpCodeException(500, global.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
            case 5:
                //restore the rule to previous value
                state.resetRulesCache(this);
                throw new HttpCodeException(500, global.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
            }
            
        } //if - any of the rule options for capture clip have changed        
    }

    /**
     * Doorbell-press chime rule. enabled must parse as a boolean, and chimeIds and toneId must
     * name a valid chime and a valid tone.
     */
    @Endpoint(description = "Change rule for playing tone when doorbell pressed.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public void changeRule_playChimeToneOnButtonPressed(
        UIState state,
        @PathVar("partner") String partner,
        @HttpParam(value = "enabled") String enabled,
        @HttpParam(value = "chimeIds") String chimeIds,
        @HttpParam(value = "toneId") String toneId,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId
    ) throws Exception {
        processChimeRuleOnEvent(state, RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE, partner, enabled, cameraId, chimeIds, toneId, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_BUTTON_PRESSED);
    }

    /**
     * Camera-motion chime rule, with the same inputs and checks as the doorbell-press variant.
     */
    @Endpoint(description = "Change the value for play chime tone on camera motion for the specified camera.",
        adminPermission = "AppKey.rr", gates = "Everyone")
    public void changeRule_playChimeToneOnCameraMotion(
        UIState state,
        @PathVar("partner") String partner,
        @HttpParam(value = "enabled") String enabled,
        @HttpParam(value = "chimeIds") String chimeIds,
        @HttpParam(value = "toneId") String toneId,
        @PathVar(value = "cameraId", pattern = ID_PATTERN) String cameraId
    ) throws Exception {
        processChimeRuleOnEvent(state, RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE, partner, enabled, cameraId, chimeIds, toneId, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_MOTION);
    }
    
    /**
     * Applies a chime-tone quick rule. The camera comes from get, the rule must be enabled for the
     * camera's tags, the chime and tone ids must be valid, and enabled must parse as a boolean. A
     * rule is written when the enabled flag changes, or when it stays enabled with a different
     * tone. A new chime id alone, with the same tone and flag, writes nothing.
     */
    private void processChimeRuleOnEvent(final UIState state,
                                         final RuleEventType eventType,
                                         final String partner,
                                         String enabled,
                                         final String deviceId,
                                         final String chimeId,
                                         final String toneId,
                                         final QuickRulesDisablePreferenceOption preferenceName) throws Exception {
        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        CameraItem camera = get(state, state.session, partner, deviceId);
        if(camera == null) {
            throw new HttpCodeException(400, global.string("STR.ERRORCODES.1.215-CAMERA_NOT_FOUND"));
        }

        final CameraQuickRulesFeature cqrf = new CameraQuickRulesFeature(state, camera.getTags(), true);
        if (!cqrf.isQuickRuleEnabled(eventType)) {
            throw new HttpCodeException(404, global.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }
        
        final ChimeItemList itemList = new ChimeItemList(state);

        // The chime is validated before the tone and before enabled is parsed, so a bad chime id
        // is reported first.
        if(!itemList.verifyIfChimeIsValid(chimeId)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", global.string("STR.PANEL.DOOR_CHIME.SHORT")));
        }
        
        final ChimeTone tone = ChimeTone.getInstance(state);
        if(!tone.isToneValid(toneId)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", global.string("STR.RRA.QUICK_RULES.TONE.LABEL")));
        }

        final boolean chimeOnEventIsEnabled = parseBoolean(enabled, global.string("STR.RRA.ENABLE"), state.getSiteId(), camera.getId(), camera.getName(), global);
        // Unsupported event types have no state, and the method returns without writing anything.
        final ChimeRuleStateItems chimeOnEventState = getRuleStateByEventType(camera, eventType);
        if (chimeOnEventState == null) {
            //skip if unsupported rule type
            return;
        }

        if (chimeOnEventIsEnabled != chimeOnEventState.isEnabled() || (chimeOnEventIsEnabled && !chimeOnEventState.getToneId().equals(toneId))) {

            final CameraRuleBuilder ruleBuilderFor43 = new CameraRuleBuilder();
            final SimpleRuleInfo simpleChimeRuleInfo = chimeOnEventIsEnabled ? ruleBuilderFor43.getSimpleChimeRuleInfo(eventType, deviceId, chimeId, toneId)
                                                                      : null;
            final int changeRuleStatus = ruleBuilderFor43.changeRuleForDevice(state, eventType, camera.getId().split("-")[1], simpleChimeRuleInfo);
            // Same status handling as processCaptureClipOnEvent: 1 succeeds, 3, 4 and 6 give a
            // create error, 5 resets the cache and gives a restore error, and any other status
            // returns silently.
            switch(changeRuleStatus) {
            case 1:
                // On success, the in-memory item state is updated with the new flag, chime and
                // tone before the cache reset.
                chimeOnEventState.setEnabled(chimeOnEventIsEnabled);
                chimeOnEventState.setChimeIds(chimeId);
                chimeOnEventState.setToneId(toneId);
                //set the default values for the time being if we have no event on master state
                if (!chimeOnEventIsEnabled) {
                    // When disabling, the chosen chime and tone are saved as defaults under a path
                    // keyed by the camera and the chime. The capture-clip defaults use the camera
                    // for both parts instead.
                    final PlayChimeToneRuleDefaultValue defaultRuleValue = new PlayChimeToneRuleDefaultValue(chimeId, toneId);
                    final DefaultRuleValuesDealer valueDealer = new DefaultRuleValuesDealer(state, 
                                                                                            new ContentManagerPathInfo(eventType, 
                                                                                                                       new DeviceId(camera.getId()),
                                                                                                                       new DeviceId(chimeId)));
                    valueDealer.saveDefaultRuleValues(defaultRuleValue);                    
                }
                state.resetRulesCache(this);          
                return;
            case 3:
            case 4:
            case 6:
                throw new HttpCodeException(500, global.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
            case 5:
                //restore the rule to previous value
                state.resetRulesCache(this);
                throw new HttpCodeException(500, global.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
            }            
        } //if - any of the rule options for play chime tone on event have changed
    }

    /**
     * Picks the chime state that matches the event type; any other type gives null.
     */
    private ChimeRuleStateItems getRuleStateByEventType(final CameraItem camera, final RuleEventType eventType) {
        if (eventType == RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE) {
            return camera.getState().getRulePlayChimeToneOnButtonPressed();
        } else if (eventType == RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE) {
            return camera.getState().getRulePlayChimeToneOnMotion();
        } else {
            return null;
        }
    }

    /**
     * Runs one audio function of the camera's instance by posting audioStreamId to that function's
     * action. A missing function gives 404 FUNCTION_NOT_FOUND. A status other than 200 or 202 is
     * thrown with the server's status and message.
     */
    private void runSimpleAudioCommand(final UIState state,
                                       final Camera camera,
                                       final Instance instance,
                                       final String functionName,
                                       final String mediaType,
                                       final String audioStreamId) throws Exception {
        final Function function = getInstanceFunction(instance.getFunctions().getFunction(), mediaType);
        if (function == null) {
            log.error("The rest instance did not have the specified function: {}", functionName); //NON-NLS
            throw new HttpCodeException(404, "1.231-FUNCTION_NOT_FOUND");            
        }

        final RestClient.Response response = state.serverRestClient.POST(function.getAction(), new String[][] {
                {"audioStreamId", audioStreamId}
                });

        if (response.getStatus() != 200 && response.getStatus() != 202) {
            log.error("Unable to call {} function for ({}:{}:{}) - status {}, errorMessage: {}",
                                functionName,
                                state.getSiteId(),
                                camera.getId(),
                                camera.getName(),
                                response.getStatus(),
                                response.getErrorMessage());
            throw new HttpCodeException(response.getStatus(), response.getErrorMessage());
        }
        
        // Matched by substring on the media type, so camera/audioRelease clears the session flag
        // and camera/audioKeepalive does not.
        if (mediaType.contains("audioRelease")) {
            state.setAudioSessionInactiveForCamera(camera.getId());
        }
    }

    /**
     * Starts a doorbell audio session for V4_4 or later clients; others get 404. It needs a known
     * camera, a non-empty codec and an instance exposing camera/audioInitialize. The server's
     * AudioStream reply supplies the returned timeout, credentials, upstream URL and stream id.
     * The camera is then marked active, so toCameraItem offers keepalive and release instead of
     * initialize.
     */
    @Endpoint(
        description = "Request server to start an audio session with a specific doorbell camera.",
        adminPermission = "AppKey.rr",
        gates = "Everyone") 
    public AudioInitializeResponse audioInitialize(
            final UIState state,
            final HttpSession session,
            final RestUser user,
            @PathVar("partner") final String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) final String cameraId,
            @HttpParam("upstreamAudioCodec") final String upstreamAudioCodec) throws Exception {
        if (!Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4)) {
            throw new HttpCodeException(404, "Not found");
        }
        
        final Camera camera = state.cameraMap.get(cameraId);

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");
        // Checked after the camera lookup, so an unknown camera reports 404 even when the codec is
        // empty.
        if (Utilities.isEmpty(upstreamAudioCodec)) {
            throw new HttpCodeException(400, "1.35-INVALID_PARAM");
        }
        // The instance is found by the numeric part of cameraId, for example 7 for camera-7.
        final Instance instance2 = Utilities.getInstanceByIndex(state.getInstances(), cameraId.split("-")[1], "camera");

        if (Utilities.isEmpty(instance2)) {
            log.error("The rest instance did not have the specified function: {}", "audioInitialize"); //NON-NLS
            throw new HttpCodeException(404, "1.231-FUNCTION_NOT_FOUND");
        }
        
        final Function function = getInstanceFunction(instance2.getFunctions().getFunction(), "camera/audioInitialize");
        if (function == null) {
            log.error("The rest instance did not have the specified function: {}", "audioInitialize"); //NON-NLS
            throw new HttpCodeException(404, "1.231-FUNCTION_NOT_FOUND");
        }
        
        // linkSession is always sent as true together with the chosen codec.
        final String[][] params = {{"upstreamAudioCodec", upstreamAudioCodec}, {"linkSession", "true"}};
        final RestClient.Response response = state.serverRestClient.POST(function.getAction(), params);

        if (response == null || (response.getStatus() != 200 && response.getStatus() != 202)) {
            log.error("Unable to get initialize audio for ({}:{}:{}) - status {}, errorMessage: {}",
                                state.getSiteId(),
                                camera.getId(),
                                camera.getName(),
                                response.getStatus(),
                                response.getErrorMessage());
            throw new HttpCodeException(response.getStatus(), response.getErrorMessage());
        }

        final AudioInitializeResponse result = new AudioInitializeResponse();
   
        // A reply that cannot be read as AudioStream gives 500 INTERNAL_ERROR, and the session is
        // not marked active.
        final AudioStream audioStream = RestClient.getObject(AudioStream.class, response);
        if (audioStream == null) {
            // response is not in the format expected from the function call
            log.error("Unable to get initialize audio for ({}:{}:{}) - no response received",
                    state.getSiteId(),
                    camera.getId(),
                    camera.getName());
            throw new HttpCodeException(500, "1.5-INTERNAL_ERROR");
        }
       
        //we need to set audio session for camera
        state.setAudioSessionActiveForCamera(cameraId);
        
        result.setTimeoutSeconds(audioStream.getTimeoutSeconds());
        result.setPassword(audioStream.getPassword());
        result.setUsername(audioStream.getUsername());
        result.setUpstreamURL(audioStream.getUpstreamURL());
        result.setAudioStreamId(audioStream.getAudioStreamId());
        return result;
    }

    /**
     * Keeps an audio session alive for V4_4 or later clients. It requires a known camera, a
     * non-empty audioStreamId and the camera's instance, then posts through runSimpleAudioCommand
     * without changing the session flag.
     */
    @Endpoint(
        description = "Request server to maintain an audio session alive with a doorbell camera.",
        adminPermission = "AppKey.rr",
        gates = "Everyone") 
    public void audioKeepalive(
            final UIState state,
            final HttpSession session,
            final RestUser user,
            @PathVar("partner") final String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) final String cameraId,
            @HttpParam(value = "audioStreamId", optional = false) final String audioStreamId) throws Exception {
        
        if (!Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4)) {
            throw new HttpCodeException(404, "Not found");
        }
        
        final Camera camera = state.cameraMap.get(cameraId);

        // Each check fails with its own code in this order: the version gives 404, then an unknown
        // camera 404, an empty stream id 400, and a missing instance 404.
        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");
        
        if(Utilities.isEmpty(audioStreamId))
        {
            throw new HttpCodeException(400, "1.35-INVALID_PARAM");
        }
        
        final Instance instance = Utilities.getInstanceByIndex(state.getInstances(), cameraId.split("-")[1], "camera");

        if (instance == null) {
            log.error("The rest instance did not have the specified function: audioKeepalive"); //NON-NLS
            throw new HttpCodeException(404, "1.231-FUNCTION_NOT_FOUND");
        }
       
        runSimpleAudioCommand(state, camera, instance, "audioKeepalive", "camera/audioKeepalive", audioStreamId);
    }
    
    /**
     * Ends an audio session with the same checks as audioKeepalive. On success,
     * runSimpleAudioCommand marks the camera's session inactive, so initialize is offered again.
     */
    @Endpoint(
        description = "Request server to close an audio session with a specific doorbell camera.",
        adminPermission = "AppKey.rr",
        gates = "Everyone") 
    public void audioRelease(
            final UIState state,
            final HttpSession session,
            final RestUser user,
            @PathVar("partner") final String partner,
            @PathVar(value = "cameraId", pattern = ID_PATTERN) final String cameraId,
            @HttpParam(value = "audioStreamId", optional = false) final String audioStreamId) throws Exception {
        
        if (!Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4)) {
            throw new HttpCodeException(404, "Not found");
        }
        
        final Camera camera = state.cameraMap.get(cameraId);

        if (camera == null)
            throw new HttpCodeException(404, "1.215-CAMERA_NOT_FOUND");
        
        if(Utilities.isEmpty(audioStreamId))
        {
            throw new HttpCodeException(400, "1.35-INVALID_PARAM");
        }
        
        final Instance instance = Utilities.getInstanceByIndex(state.getInstances(), cameraId.split("-")[1], "camera");

        if (instance == null) {
            log.error("The rest instance did not have the specified function: audioRelease"); //NON-NLS
            throw new HttpCodeException(404, "1.231-FUNCTION_NOT_FOUND");
        }
       
        runSimpleAudioCommand(state, camera, instance, "audioRelease", "camera/audioRelease", audioStreamId);
    }
}
