/*
 * Models a network status report as a tree of nested static classes. Nw holds a Config, which
 * holds a Config.Server with update and response details and a Status. The Status branches into
 * connections, info, registry and server links, and a session with its sockets. Every node is a
 * mutable bean with no validation, so a caller walks down by chained getters and must check each
 * step for null. Only the two list getters create their value on demand. Several nested names
 * repeat, and which class a field means depends on where it is declared.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Entity for managing network status entities
 */
public class Nw {

	/**
	 * Null until set; reading it never creates a Config.
	 */
	protected Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
	 * <p>Entity for managing network status entities
	 */
	public static class Config {

		/**
		 * Inside Config the name Server means Config.Server, the class with update times and
		 * server response, not the href-only Status.Server.
		 */
		protected Server server;

		protected Status status;

        public Server getServer() {
            return server;
        }

        public Status getStatus() {
            return status;
        }

        public void setServer(Server server) {
            this.server = server;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        /**
		 * <p>Entity for managing network status entities
		 */
		public static class Status {

			protected Connections connections;

			/**
			 * Resolves to the nested Status.Info, which holds serial number, time zone and version
			 * text.
			 */
			protected Info info;

			/**
			 * The nested Status.Registry shadows the top-level Registry endpoint in this package,
			 * so this holds only an href, not a server list.
			 */
			protected Registry registry;

			/**
			 * Inside Status the nested Status.Server shadows Config.Server, so this field carries
			 * only an href.
			 */
			protected Server server;

			protected Session session;

            public Connections getConnections() {
                return connections;
            }

            public Info getInfo() {
                return info;
            }

            public Registry getRegistry() {
                return registry;
            }

            public Server getServer() {
                return server;
            }

            public Session getSession() {
                return session;
            }

            public void setConnections(Connections connections) {
                this.connections = connections;
            }

            public void setInfo(Info info) {
                this.info = info;
            }

            public void setRegistry(Registry registry) {
                this.registry = registry;
            }

            public void setServer(Server server) {
                this.server = server;
            }

            public void setSession(Session session) {
                this.session = session;
            }

            /**
			 * <p>Entity for managing network connections
			 */
			public static class Connections {

				/**
				 * Stays null until first read, and there is no setter, so the list returned by
				 * getConnection is the only way to add entries.
				 */
				protected List<Connection> connection;

                public List<Connection> getConnection() {
                    // Creates the list once and then returns the same live list, so entries a
                    // caller adds are kept and a fresh Connections reads as empty rather than
                    // null.
                    if (connection == null) {
                        connection = new ArrayList<Connection>();
                    }
                    return this.connection;
                }

                /**
				 * <p>Entity for managing network connection information
				 */
				public static class Connection {

					protected String gateway;

					protected String ipAddress;

					protected String macid;

					protected String name;

					protected String subnetMask;

                    public String getGateway() {
                        return gateway;
                    }

                    /**
                     * The accessors spell IPAddress and MACID in capitals while the fields are
                     * ipAddress and macid. Bean introspection therefore reports properties named
                     * IPAddress and MACID, not the field names.
                     */
                    public String getIPAddress() {
                        return ipAddress;
                    }

                    public String getMACID() {
                        return macid;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getSubnetMask() {
                        return subnetMask;
                    }

                    public void setGateway(String gateway) {
                        this.gateway = gateway;
                    }

                    public void setIPAddress(String ipAddress) {
                        this.ipAddress = ipAddress;
                    }

                    public void setMACID(String macId) {
                        this.macid = macId;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setSubnetMask(String subnetMask) {
                        this.subnetMask = subnetMask;
                    }
                }

			}

			public static class Info {

				/**
				 * All three values are stored as received; time zone and version text are not
				 * parsed here.
				 */
				protected String serialNumber;

				protected String timeZone;

				protected String versionsString;

                public String getSerialNumber() {
                    return serialNumber;
                }

                public String getTimeZone() {
                    return timeZone;
                }

                public String getVersionsString() {
                    return versionsString;
                }

                public void setSerialNumber(String serialNumber) {
                    this.serialNumber = serialNumber;
                }

                public void setTimeZone(String timeZone) {
                    this.timeZone = timeZone;
                }

                public void setVersionsString(String versionsString) {
                    this.versionsString = versionsString;
                }
            }

			public static class Registry {

				/**
				 * Only a reference to a registry resource. It has the same shape as Status.Server
				 * but is a distinct type, so the two are not interchangeable.
				 */
				protected String href;

                public String getHref() {
                    return href;
                }

                public void setHref(String href) {
                    this.href = href;
                }
            }

			public static class Server {

				protected String href;

                public String getHref() {
                    return href;
                }

                public void setHref(String href) {
                    this.href = href;
                }
            }

			public static class Session {

				/**
				 * Boxed so that null can mean not reported. Using isConnected() directly in a
				 * condition throws NullPointerException when it is null.
				 */
				protected Boolean connected;

				protected Sockets sockets;

                public Sockets getSockets() {
                    return sockets;
                }

                public Boolean isConnected() {
                    return connected;
                }

                public void setConnected(Boolean connected) {
                    this.connected = connected;
                }

                public void setSockets(Sockets sockets) {
                    this.sockets = sockets;
                }

                /**
                 * <p>Entity for managing network status entities
                 */
                public static class Sockets {

					/**
					 * Follows the same lazy pattern as Connections: there is no setter, and
					 * getSocket creates the list on first call and then returns the live list.
					 */
					protected List<Socket> socket;

                    public List<Socket> getSocket() {
                        if (socket == null) {
                            socket = new ArrayList<Socket>();
                        }
                        return this.socket;
                    }

                    /**
					 * <p>Entity for managing network socket information
					 */
					public static class Socket {

						/**
						 * Boxed like Session.connected, so isAvailable and getMessagesPending may
						 * return null and need a check before unboxing.
						 */
						protected Boolean available;

						protected Integer messagesPending;

						protected String name;

						/**
						 * Status and type are free text with no enum behind them.
						 */
						protected String status;

						protected String type;

                        public Integer getMessagesPending() {
                            return messagesPending;
                        }

                        public String getName() {
                            return name;
                        }

                        public String getStatus() {
                            return status;
                        }

                        public String getType() {
                            return type;
                        }

                        public Boolean isAvailable() {
                            return available;
                        }

                        public void setAvailable(Boolean available) {
                            this.available = available;
                        }

                        public void setMessagesPending(Integer messages) {
                            this.messagesPending = messages;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public void setStatus(String status) {
                            this.status = status;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }
                    }

                }

            }

        }

		/**
		 * Holds update times, network id, server response, status and url as strings, stored
		 * exactly as given with no parsing or ordering between lastUpdate and nextUpdate.
		 */
		public static class Server {

			protected String lastUpdate;

			protected String networkID;

			protected String nextUpdate;

			protected String serverResponse;

			protected String status;

			protected String url;

            public String getLastUpdate() {
                return lastUpdate;
            }

            public String getNetworkID() {
                return networkID;
            }

            public String getNextUpdate() {
                return nextUpdate;
            }

            public String getServerResponse() {
                return serverResponse;
            }

            public String getStatus() {
                return status;
            }

            public String getUrl() {
                return url;
            }

            public void setLastUpdate(String lastUpdate) {
                this.lastUpdate = lastUpdate;
            }

            /**
             * Writes networkID; only the parameter spelling differs, and there is a single field.
             */
            public void setNetworkID(String networkId) {
                this.networkID = networkId;
            }

            public void setNextUpdate(String nextUpdate) {
                this.nextUpdate = nextUpdate;
            }

            public void setServerResponse(String serverResponse) {
                this.serverResponse = serverResponse;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

    }

}
