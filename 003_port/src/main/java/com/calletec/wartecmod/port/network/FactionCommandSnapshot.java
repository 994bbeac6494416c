package com.calletec.wartecmod.port.network;

/**
 * What the command map shows for one team: the sectors it covers, its sensor, air-defence and
 * control nodes, the contacts they see and a terrain colour grid around the viewed point.
 */
public final class FactionCommandSnapshot {
    public final String team;
    public final int dimension;
    public final double centerX;
    public final double centerZ;
    public final long generatedAt;
    public final Sector[] sectors;
    public final Node[] nodes;
    public final Contact[] contacts;
    public final Terrain terrain;

    public FactionCommandSnapshot(String team, int dimension, double centerX, double centerZ, long generatedAt,
                                  Sector[] sectors, Node[] nodes, Contact[] contacts, Terrain terrain) {
        this.team = team;
        this.dimension = dimension;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.generatedAt = generatedAt;
        this.sectors = sectors;
        this.nodes = nodes;
        this.contacts = contacts;
        this.terrain = terrain;
    }

    /** A covered 512-block cell. */
    public static final class Sector {
        public final int x;
        public final int z;

        public Sector(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }

    /**
     * A node of the network: type 0-2 sensor, 3 air defence, others control. The system name is
     * the unit or machine it belongs to; status 0 missing, 1 ready, 2 empty, 3 no power,
     * 4 not deployed, 5 held. Ammo -1 means the node has none to count.
     */
    public static final class Node {
        public final int type;
        public final long id;
        public final double x;
        public final double y;
        public final double z;
        public final int value;
        public final int band;
        public final String system;
        public final int range;
        public final int ammo;
        public final int status;

        public Node(int type, long id, double x, double y, double z, int value, int band, String name, int range, int ammo, int state) {
            this.type = type;
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.value = value;
            this.band = band;
            this.system = name;
            this.range = range;
            this.ammo = ammo;
            this.status = state;
        }
    }

    /** A tracked contact as the team's sensors see it. */
    public static final class Contact {
        public final int entityId;
        public final int type;
        public final int tier;
        public final double x;
        public final double y;
        public final double z;
        public final double velocityX;
        public final double velocityZ;
        public final double quality;
        public final int sourceCount;
        public final boolean assigned;
        public final boolean friendly;

        public Contact(int entityId, int type, int tier, double x, double y, double z, double velocityX, double velocityZ,
                       double quality, int sourceCount, boolean assigned, boolean friendly) {
            this.entityId = entityId;
            this.type = type;
            this.tier = tier;
            this.x = x;
            this.y = y;
            this.z = z;
            this.velocityX = velocityX;
            this.velocityZ = velocityZ;
            this.quality = quality;
            this.sourceCount = sourceCount;
            this.assigned = assigned;
            this.friendly = friendly;
        }
    }

    /** Colours sampled on a grid centred on (x, z), reaching radius blocks to the sides. */
    public static final class Terrain {
        public final double x;
        public final double z;
        public final int radius;
        public final int[] colors;

        public Terrain(double x, double z, int range, int[] colors) {
            this.x = x;
            this.z = z;
            this.radius = range;
            this.colors = colors;
        }
    }
}
