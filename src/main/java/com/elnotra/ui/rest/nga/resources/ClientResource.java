package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.Device;
import com.elnotra.data.Devices;
import com.elnotra.data.Entries;
import com.elnotra.data.Profile;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.OldClient;
import com.elnotra.ui.rest.nga.data.ShiftSummary;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.gateway.Gateway;
import com.elnotra.ui.rest.nga.shift.Shift;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The legacy client API: the device lists of one network ({@link OldClient}) built from the
 * instances, devices and entries the gateway reports, and the per-client state that loads them
 * and follows the gateway's events ({@link ClientState}). The UI resources build their cards from
 * these lists.
 */
@Resource("[partner]/client/[siteId]")
public class ClientResource
{
    static final Logger log = LoggerFactory.getLogger(ClientResource.class);

    /**
     * Gateway loads run here (user data "gatewayExecutorService" of the service).
     */
    ExecutorService gatewayExecutorService;

    /**
     * Returns the client's device lists, loading the network from the gateway first when this
     * client has not loaded it yet. A load already running is waited for.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Get the device lists of the site.", gates = "Everyone")
    public OldClient get(ClientState state, HttpSession session, @PathVar("partner") String partner,
            @PathVar("siteId") String siteId) throws Exception
    {
        synchronized (state.loadLock)
        {
            if (!state.loaded)
            {
                state.update(false);
            }
            if (state.oldClient == null)
            {
                state.oldClient = state.initOldClient();
            }
            return state.oldClient;
        }
    }

    /**
     * With force (or nothing loaded yet) the network is reloaded in the background through
     * ClientState.update(true), whose future is kept in instancesFuture until it ends; the lists
     * held now are returned. Without force this is {@link #get(ClientState, HttpSession, String, String)}.
     */
    public OldClient get(final ClientState state, HttpSession session, String partner, String siteId, boolean force)
            throws Exception
    {
        if (!force && state.instances != null)
        {
            return get(state, session, partner, siteId);
        }
        final Future<?>[] self = new Future<?>[1];
        FutureTask<Void> task = new FutureTask<Void>(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    state.update(true);
                }
                catch (Exception e)
                {
                    log.error("Loading site " + state.siteId + " failed", e);
                }
                finally
                {
                    synchronized (state.loadLock)
                    {
                        if (state.instancesFuture == self[0])
                        {
                            state.instancesFuture = null;
                        }
                    }
                }
            }
        }, null);
        self[0] = task;
        synchronized (state.loadLock)
        {
            if (state.instancesFuture != null)
            {
                return state.oldClient;
            }
            state.instancesFuture = task;
        }
        gatewayExecutorService.execute(task);
        return state.oldClient;
    }

    @Resource("energy")
    public static class EnergyResource
    {
        ClientResource clientResource;

        /**
         * The energy meters of the site; an empty list when there are none.
         */
        @Endpoint(adminPermission = "AppKey.rr", description = "Get the energy meters of the site.", gates = "Everyone")
        public ItemList get(ClientState state, HttpSession session, @PathVar("partner") String partner,
                @PathVar("siteId") String siteId) throws Exception
        {
            return ClientState.getItemListByType(clientResource.get(state, session, partner, siteId),
                    DeviceType.ENERGY_METER.getListType());
        }
    }

    @Resource("security")
    public static class SecurityResource
    {
        @Resource("shift")
        public static class ShiftResource
        {
            /**
             * One button per shift mode of the gateway. The checked one is the pending mode while
             * a change is pending, else the current one; the label is the current mode's.
             */
            @Endpoint(adminPermission = "AppKey.rr", description = "Get the shift modes of the site.", gates = "Everyone")
            public ShiftSummary get(ClientState state, HttpSession session, @PathVar("partner") String partner,
                    @PathVar("siteId") String siteId) throws Exception
            {
                ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
                synchronized (state.loadLock)
                {
                    Shift shift = state.getShift();
                    String current = shift.getCurrentShiftModeId();
                    String pending = shift.getPendingShiftModeId();
                    String checked = pending != null ? pending : current;

                    ShiftSummary summary = new ShiftSummary();
                    summary.setSiteId(state.getSiteId());
                    summary.setShiftBtnLabel("");
                    for (Shift.Mode mode : shift.getShiftModes(global))
                    {
                        ShiftSummary.ShiftBtn btn = new ShiftSummary.ShiftBtn();
                        btn.setId(mode.getId());
                        btn.setLabel(mode.getLabel());
                        btn.setChecked(mode.getId().equals(checked));
                        summary.getShiftBtn().add(btn);
                        if (mode.getId().equals(current))
                        {
                            summary.setShiftBtnLabel(mode.getLabel());
                        }
                    }
                    summary.setShiftBtnBusy(pending != null && !pending.equals(current));
                    summary.setShiftBtnDisabled(shift.isDisabled());
                    summary.setShiftNotReady(!shift.isReady());
                    return summary;
                }
            }

            /**
             * Sends the shift mode to the gateway's shift manager ("system/shiftMode" input of its
             * instance/config function, else that point). A gateway refusal answers with the
             * command error text.
             */
            @Endpoint(adminPermission = "AppKey.rr", description = "Set the shift mode of the site.", gates = "Everyone")
            public void post(ClientState state, HttpSession session, @PathVar("partner") String partner,
                    @PathVar("siteId") String siteId, @HttpParam("value") String value) throws Exception
            {
                Instance shiftManager = Utilities.getInstanceByTags(state.getInstances(), "shiftManager");
                String path = null;
                String name = "value";
                Function function = Utilities.getFunction(shiftManager, "instance/config");
                Input input = Utilities.getInput(function, "system/shiftMode");
                if (input != null)
                {
                    path = function.getAction();
                    name = input.getName();
                }
                else
                {
                    Point point = Utilities.getPoint(shiftManager, "system/shiftMode");
                    if (point != null)
                    {
                        path = point.getHref();
                    }
                }
                if (path == null)
                {
                    throw new HttpCodeException(404, AbstractUIRestService.OPERATION_NOT_SUPPORTED);
                }
                RestClient.Response response = state.getServerRestClient().POST(path, new String[][] { { name, value } });
                Utilities.verifyZWCommandResponse(state.getSession(), response, shiftManager.getName(), null);
            }
        }
    }

    /**
     * What one client holds of its network: the gateway's instances, devices and current entries,
     * the device lists built from them, and the legacy event queue. It listens to the gateway's
     * events for its network from setSite on; each event updates the cached point it names.
     */
    public static abstract class ClientState implements AbstractUIRestService.Listener
    {
        HttpSession session;
        String siteId;
        String partner;
        RestClient serverRestClient;
        AbstractUIRestService abstractUIRestService;
        TimeZone siteTz;
        volatile Instances instances;
        volatile Future<?> instancesFuture;
        Devices devices;
        Entries currentEntries;
        Gateway gateway = new Gateway(null, null);
        OldClient oldClient;
        boolean clientInitialized = false;
        boolean clientInitializedWithNoInstances = false;
        String securityPanelFirmwareVersion;
        String securityPanelName;
        ClientEventsResource.EventQueue eventQueue;
        /**
         * Guards the loads and the device lists; taken after the state's own monitor, never
         * before it.
         */
        final Object loadLock = new Object();
        /**
         * True once the current site was loaded (even if the gateway did not answer).
         */
        boolean loaded = false;

        public ClientState(AbstractUIRestService abstractUIRestService, HttpSession session, RestClient serverRestClient,
                TimeZone siteTz)
        {
            this.abstractUIRestService = abstractUIRestService;
            this.session = session;
            this.serverRestClient = serverRestClient;
            this.siteTz = siteTz;
            this.eventQueue = new ClientEventsResource.EventQueue(abstractUIRestService);
        }

        public abstract int getAnsweredQsCount();

        public abstract long getUserId();

        public abstract String getUserLogin();

        public abstract String getUserPassword();

        public abstract Profile getUserProfile();

        public abstract void updatePassword(String newPassword);

        public HttpSession getSession()
        {
            return session;
        }

        public String getSiteId()
        {
            return siteId;
        }

        public String getPartner()
        {
            return partner;
        }

        public RestClient getServerRestClient()
        {
            return serverRestClient;
        }

        public Instances getInstances()
        {
            return instances;
        }

        public Gateway getGateway()
        {
            return gateway;
        }

        public OldClient getOldClient()
        {
            return oldClient;
        }

        public Shift getShift()
        {
            return new Shift(instances, currentEntries, abstractUIRestService);
        }

        /**
         * The list of the given type ("lights", "doors", ...), or an empty one of that type when
         * the client has none.
         */
        public static ItemList getItemListByType(OldClient client, String listType)
        {
            if (client != null)
            {
                for (ItemList itemList : client.getList())
                {
                    if (listType.equals(itemList.getType()))
                    {
                        return itemList;
                    }
                }
            }
            ItemList empty = new ItemList();
            empty.setType(listType);
            return empty;
        }

        /**
         * The item of a device id's type ("lighting", "door", "camera", ...) and index, or null.
         */
        public static ItemList.Item getItemByDeviceTypeAndIndex(OldClient client, String deviceType, String index)
        {
            String listType = DeviceType.getByDeviceType(deviceType).getListType();
            for (ItemList.Item item : getItemListByType(client, listType).getItem())
            {
                if (item.getIndex() != null && item.getIndex().equals(index))
                {
                    return item;
                }
            }
            return null;
        }

        /**
         * The first item of any list with this index, or null.
         */
        public ItemList.Item getItemByDeviceIndex(String index)
        {
            OldClient client = oldClient;
            if (client != null && index != null)
            {
                for (ItemList itemList : client.getList())
                {
                    for (ItemList.Item item : itemList.getItem())
                    {
                        if (index.equals(item.getIndex()))
                        {
                            return item;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Builds the device lists from the loaded instances: one item per device instance, in
         * the list of its type (taken from the instance tags), with the status of its device when
         * the gateway reports one, else the instance's. Door locks are listed both as doors and as
         * locks. Subclasses are told of the new lists through itemListUpdated.
         */
        public OldClient initOldClient()
        {
            OldClient client = new OldClient();
            client.setTs(System.currentTimeMillis());
            Map<String, ItemList> lists = new LinkedHashMap<String, ItemList>();
            ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(session);
            Instances current = instances;
            if (current != null)
            {
                for (Instance instance : current.getInstance())
                {
                    List<String> tags = Arrays.asList((instance.getTags() != null ? instance.getTags() : "")
                            .toLowerCase().split(","));
                    for (DeviceType type : getDeviceTypes(tags))
                    {
                        ItemList itemList = lists.get(type.getListType());
                        if (itemList == null)
                        {
                            itemList = new ItemList();
                            itemList.setType(type.getListType());
                            itemList.setName(global.string(type.getLabel()));
                            itemList.setStatus("ok");
                            lists.put(type.getListType(), itemList);
                        }
                        itemList.getItem().add(buildItem(type, instance, tags));
                    }
                }
            }
            client.getList().addAll(lists.values());
            itemListUpdated(client.getList());
            return client;
        }

        /**
         * The device types an instance is listed under, by its tags; none for the gateway's own
         * instances (system, shift manager, ...).
         */
        private static List<DeviceType> getDeviceTypes(List<String> tags)
        {
            List<DeviceType> types = new ArrayList<DeviceType>();
            if (tags.contains("securitypanel"))
                types.add(DeviceType.SECURITY_PANEL);
            else if (tags.contains("camera"))
                types.add(DeviceType.CAMERA);
            else if (tags.contains("doorlock"))
            {
                types.add(DeviceType.DOOR);
                types.add(DeviceType.LOCK);
            }
            else if (tags.contains("barrier") || tags.contains("chime"))
                types.add(DeviceType.DOOR);
            else if (tags.contains("thermostat"))
                types.add(DeviceType.THERMOSTAT);
            else if (tags.contains("dimmer") || tags.contains("appliance") || tags.contains("light"))
                types.add(DeviceType.LIGHTING);
            else if (tags.contains("energymeter"))
                types.add(DeviceType.ENERGY_METER);
            else if (tags.contains("remote"))
                types.add(DeviceType.REMOTE);
            else if (tags.contains("sensor"))
                types.add(DeviceType.SENSOR);
            else if (tags.contains("onelink"))
                types.add(DeviceType.ONE_LINK);
            else if (tags.contains("touchscreen"))
                types.add(DeviceType.TOUCHSCREEN);
            else if (tags.contains("repeater"))
                types.add(DeviceType.REPEATER);
            return types;
        }

        private ItemList.Item buildItem(DeviceType type, Instance instance, List<String> tags)
        {
            ItemList.Item item = new ItemList.Item();
            String index = instance.getIndex();
            item.setIndex(index != null && index.indexOf('.') >= 0 ? index.substring(0, index.lastIndexOf('.')) : index);
            item.setDevId(instance.getId());
            item.setName(instance.getName());
            item.setHwType(instance.getHwtype());
            item.setType(type.getType());
            Device device = getDevice(item.getIndex());
            String status = device != null && device.getStatus() != null ? device.getStatus().value()
                    : instance.getStatus() != null ? instance.getStatus().value() : "unknown";
            item.setStatus(status);
            item.setDoorbellCamera(tags.contains("doorbell"));
            item.setWholeHome(tags.contains("whm"));
            item.setEnabled(false);
            item.setHomeEnabled(false);
            item.setAwayEnabled(false);
            long ts = 0;
            if (instance.getPoints() != null)
            {
                for (Point point : instance.getPoints().getPoint())
                {
                    ts = Math.max(ts, point.getTs());
                }
            }
            item.setTs(ts);
            if (type == DeviceType.ENERGY_METER)
            {
                String level = Utilities.getPointValue(instance, "powerMeter/level");
                item.setValue(Utilities.isEmpty(level) ? null : level);
            }
            return item;
        }

        private Device getDevice(String index)
        {
            Devices current = devices;
            if (current != null && index != null)
            {
                for (Device device : current.getDevice())
                {
                    if (index.equals(device.getIndex()))
                    {
                        return device;
                    }
                }
            }
            return null;
        }

        /**
         * Called with the new device lists each time they are built.
         */
        public void itemListUpdated(List<ItemList> itemLists)
        {
        }

        /**
         * Loads the network from the gateway: its instances (with their points and functions),
         * devices and current entries. A part the gateway does not give stays null; without
         * instances the client counts as initialized with no instances. The device lists are
         * rebuilt on their next use.
         */
        public void update(boolean testOnly)
        {
            synchronized (loadLock)
            {
                String base = partner + "/nw/" + siteId;
                Instances newInstances = load(base + "/instances", Instances.class);
                Devices newDevices = load(base + "/devices", Devices.class);
                Entries newEntries = load(base + "/entries", Entries.class);
                devices = newDevices;
                currentEntries = newEntries;
                instances = newInstances;
                gateway = new Gateway(newInstances, newDevices);
                clientInitializedWithNoInstances = newInstances == null;
                securityPanelFirmwareVersion = null;
                securityPanelName = null;
                if (newDevices != null)
                {
                    for (Device device : newDevices.getDevice())
                    {
                        if ((device.getType() != null && device.getType().contains("-panel"))
                                || (device.getModelType() != null && device.getModelType().contains("-panel")))
                        {
                            securityPanelFirmwareVersion = device.getFirmwareVersion();
                            securityPanelName = device.getName();
                            break;
                        }
                    }
                }
                oldClient = null;
                loaded = true;
            }
        }

        private <T> T load(String path, Class<T> type)
        {
            try
            {
                RestClient.Response response = serverRestClient.GET(path);
                if (Utilities.isResponseOk(response))
                {
                    return RestClient.getObject(response.getContentAsString(), "text/xml", type);
                }
                log.warn("GET {} answered {}", path, response.getStatus());
            }
            catch (Exception e)
            {
                log.warn("GET " + path + " failed", e);
            }
            return null;
        }

        /**
         * Sets the partner and network; on a change the loaded network is dropped and the
         * gateway's events of the new network are followed instead of the old one's.
         */
        public void setSite(String partner, String siteId)
        {
            String id = siteId != null ? siteId.trim() : null;
            boolean changed = this.siteId == null || !this.siteId.equals(id) || !this.partner.equals(partner);
            if (!changed)
            {
                return;
            }
            if (this.siteId != null)
            {
                abstractUIRestService.removeListener(session, this.partner, this.siteId, this);
            }
            synchronized (loadLock)
            {
                this.partner = partner;
                this.siteId = id;
                instances = null;
                devices = null;
                currentEntries = null;
                gateway = new Gateway(null, null);
                oldClient = null;
                loaded = false;
            }
            try
            {
                session.setAttribute("partner", partner);
            }
            catch (Exception e)
            {
            }
            if (id != null)
            {
                abstractUIRestService.addListener(session, partner, id, this);
            }
        }

        /**
         * Applies each event to the cached point it names (device index and media type) on every
         * instance of that device, so the cards rebuilt afterwards show it, rebuilds the device
         * lists and queues the events for the legacy events API.
         */
        @Override
        public void processEvents(AbstractUIRestService.SiteEvents events)
        {
            Instances current = instances;
            if (current != null)
            {
                for (AbstractUIRestService.SiteEvent event : events.getEvent())
                {
                    String deviceIndex = Long.toString(event.getDeviceIndex());
                    for (Instance instance : current.getInstance())
                    {
                        String index = instance.getIndex();
                        if (index == null || !(index.equals(deviceIndex) || index.startsWith(deviceIndex + ".")))
                        {
                            continue;
                        }
                        synchronized (loadLock)
                        {
                            Point point = Utilities.getPoint(instance, event.getMediaType());
                            if (point != null)
                            {
                                point.setValue(event.getValue());
                                if (point.getContent() != null && !point.getContent().isEmpty())
                                {
                                    point.getContent().clear();
                                    point.getContent().add(event.getValue());
                                }
                                point.setTs(event.getTs() > 0 ? event.getTs() : System.currentTimeMillis());
                            }
                        }
                    }
                }
                synchronized (loadLock)
                {
                    if (loaded)
                    {
                        oldClient = initOldClient();
                    }
                }
            }
            ClientEventsResource.processEvents(this, events);
        }

        @Override
        public void processGatewayAvailable()
        {
            gateway.processAvailable();
        }

        @Override
        public void processGatewayDisconnected()
        {
            gateway.processDisconnected();
        }

        @Override
        public void processSiteChanged()
        {
        }
    }
}
