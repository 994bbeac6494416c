// Stand-in for net.minecraft.client.CameraType: holds only the members this mod calls.
package net.minecraft.client;

public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK }
