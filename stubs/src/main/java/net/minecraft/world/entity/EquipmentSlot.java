// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EquipmentSlot: the six equipment slots.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
