// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.goal.GoalSelector: a prioritised list of goals (not run).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private record Entry(int priority, Goal goal) { }
    private final List<Entry> goals = new ArrayList<>();

    /** addGoal */
    public void addGoal(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }
    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter) { goals.removeIf(e -> filter.test(e.goal())); }
}
