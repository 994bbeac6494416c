// Stand-in for net.minecraft.world.food.FoodProperties: holds only the members this mod calls.
package net.minecraft.world.food;

/**
 * Keeps only nutrition and saturation; Minecraft's also holds flags and effects.
 */
public record FoodProperties(int nutrition, float saturationModifier) {
    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, saturationModifier);
        }
    }
}
