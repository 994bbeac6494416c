// Stand-in for the HBM class com.hbm.inventory.recipes.loader.GenericRecipes: holds only the members this mod calls.
package com.hbm.inventory.recipes.loader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericRecipes<T extends GenericRecipe> {
    public final List<T> recipeOrderedList = new ArrayList<>();
    public final Map<String, T> recipeNameMap = new LinkedHashMap<>();

    public void register(T recipe) {
        if (recipeNameMap.containsKey(recipe.name)) throw new IllegalStateException("Recipe " + recipe.name + " has been registered twice!");
        recipeOrderedList.add(recipe);
        recipeNameMap.put(recipe.name, recipe);
    }

    public void removeRecipeByName(String name) {
        T old = recipeNameMap.remove(name);
        if (old != null) recipeOrderedList.remove(old);
    }
}
