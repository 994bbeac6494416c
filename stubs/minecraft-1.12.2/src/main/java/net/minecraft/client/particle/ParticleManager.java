// Stand-in for the host class net.minecraft.client.particle.ParticleManager: holds only the members this mod calls.
// Keeps the added particles and ticks them with the client, dropping those that died; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleManager {
    private final List<Particle> particles = new ArrayList<>();

    public void func_78873_a(Particle particle) { particles.add(particle); }

    /** One client tick of every particle. */
    public void func_78868_a() {
        for (Particle p : new ArrayList<>(particles)) p.func_189213_a();
        particles.removeIf(p -> p.field_187133_m);
    }
}
