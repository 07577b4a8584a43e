/*
 * Holds a set of CMOF classes described by include and exclude rules, each polymorphic (a class
 * and its subtypes) or monomorphic (the class alone). Rules are kept in m_rules, sorted by class
 * and then by rule type, and duplicates are dropped. A class is a member when the last matching
 * rule in that order is an include; with no match it is not a member. members() walks the include
 * rules down their subclass trees and caches the result until another rule is added.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.util.ArraySortedSet;

public class PartialInheritanceGraph 
{
  /**
   * Ascending by Rule.compareTo; isMember depends on this, since a rule at a higher index
   * overrides lower ones.
   */
  private final ArrayList<Rule> m_rules;
  private List<CMOFClass> m_members;

  protected PartialInheritanceGraph() 
  {
    this(10);
  }

  protected PartialInheritanceGraph(int capacity) 
  {
    m_rules = new ArrayList<Rule>(capacity);
  }

  public PartialInheritanceGraph(CMOFClass[] polyInclude, CMOFClass[] polyExclude, CMOFClass[] monoInclude, CMOFClass[] monoExclude) 
  {
    // Presizes the list to the total number of classes given, counting null arrays as zero.
    this( size(polyInclude) + size(polyExclude) + size(monoInclude) + size(monoExclude) );
    addRules(polyInclude, false, false);
    addRules(polyExclude, false, true);
    addRules(monoInclude, true, false);
    addRules(monoExclude, true, true);
  }

  protected void addRules(CMOFClass[] classes, boolean monomorphic, boolean exclude) 
  {
    if (classes != null) 
    {
      for (CMOFClass clazz : classes) 
      {
        addRule(clazz, monomorphic, exclude);
      }
    }
  }

  protected void addRules(Collection<CMOFClass> classes, boolean monomorphic, boolean exclude) 
  {
    if (classes != null) 
    {
      for (CMOFClass clazz : classes) 
      {
        addRule(clazz, monomorphic, exclude);
      }
    }
  }

  protected void addRules(PartialInheritanceGraph pig) 
  {
    for (Rule rule : pig.m_rules) 
    {
      addRule(rule);
    }
  }

  protected void addRule(CMOFClass clazz, boolean monomorphic, boolean exclude) 
  {
    addRule(new Rule(clazz, monomorphic, exclude));
  }

  /**
   * Scans from the end for the last rule that sorts below the new one and inserts just after it.
   * An equal rule, same class and type, is already present, so nothing changes. Example: with [A,
   * C], adding B stops at i=0 and inserts at index 1; if no rule is smaller, i ends at -1 and the
   * rule goes first.
   */
  private void addRule(Rule rule) 
  {
    int i;
    for (i = m_rules.size() - 1; i >= 0; i--) 
    {
      int compare = rule.compareTo(m_rules.get(i));
      if (compare == 0) 
      {
        return;
      } 
      else if (compare > 0) 
      {
        break;
      }
    }
    if (i == m_rules.size() - 1) 
    {
      m_rules.add(rule);
    } 
    else 
    {
      m_rules.add(i + 1, rule);
    }
    // Adding a rule can change membership, so the cached members list is dropped.
    m_members = null;
  }

  /**
   * An empty subset gives true.
   */
  public final boolean hasSubset(PartialInheritanceGraph subset) 
  {
    for (CMOFClass member : subset.members()) 
    {
      if (!isMember(member)) 
      {
        return false;
      }
    }
    return true;
  }

  public final boolean isMember(CMOFClass clazz) 
  {
    return isMember(clazz, 0, false);
  }

  /**
   * Only rules at ruleIndex or later are consulted; defaultValue is returned when none match.
   */
  private final boolean isMember(CMOFClass clazz, int ruleIndex, boolean defaultValue) 
  {
    for (int i = m_rules.size() - 1; i >= ruleIndex; i--) 
    {
      Rule rule = m_rules.get(i);
      if (rule.matches(clazz)) 
      {
        return rule.isInclude();
      }
    }
    return defaultValue;
  }

  public Collection<CMOFClass> members() 
  {
    if (m_members == null) 
    {
      // A sorted set, so classes reached through overlapping rules are kept once.
      ArraySortedSet<CMOFClass> members = new ArraySortedSet<CMOFClass>(100);
      int size = m_rules.size();
      for (int i = 0; i < size; i++) 
      {
        Rule rule = m_rules.get(i);
        if (rule.isInclude()) 
        {
          // Passing i + 1 lets only later rules decide the class, and the true default keeps it
          // when none of them match.
          addMembers(members, i + 1, rule.getClazz(), rule.isPolymorphic());
        }
      }
      m_members = Collections.unmodifiableList(new ArrayList<CMOFClass>(members));
    }
    return m_members;
  }

  private void addMembers(ArraySortedSet members, int ruleIndex, CMOFClass clazz, boolean polymorphic) 
  {
    if (isMember(clazz, ruleIndex, true)) 
    {
      members.add(clazz);
    }
    // Each subclass is checked against the same later rules, so an exclude can drop part of the
    // tree.
    if (polymorphic) 
    {
      for (CMOFClass subClass : clazz.getSubClasses()) 
      {
        addMembers(members, ruleIndex, subClass, polymorphic);
      }
    }
  }

  private static int size(Object[] objects) 
  {
    return (objects == null) ? 0 : objects.length;
  }

  private static final class Rule implements Comparable<Rule>
  {
    private static final int EXCLUDE = 0x01;
    private static final int MONOMORPHIC = 0x02;
    private final CMOFClass m_clazz;
    private final int m_ruleType;

    public Rule(CMOFClass clazz, boolean monomorphic, boolean exclude) 
    {
      m_clazz = clazz;
      // Bit flags: monomorphic exclude gives 3, polymorphic include gives 0.
      m_ruleType = (monomorphic ? MONOMORPHIC : 0) | (exclude ? EXCLUDE : 0);
    }

    public final boolean matches(CMOFClass clazz) 
    {
      return isPolymorphic() ? clazz.isTypeOf(m_clazz) : clazz == m_clazz;
    }

    public final CMOFClass getClazz() 
    {
      return m_clazz;
    }

    public final boolean isInclude() 
    {
      return (m_ruleType & EXCLUDE) == 0;
    }

    public final boolean isPolymorphic() 
    {
      return (m_ruleType & MONOMORPHIC) == 0;
    }

    public final int compareTo(Rule o) 
    {
      int compare = m_clazz.compareTo(o.m_clazz);
      // For the same class the order is polymorphic include (0), polymorphic exclude (1),
      // monomorphic include (2), monomorphic exclude (3), so a monomorphic rule overrides a
      // polymorphic one.
      return compare == 0 ? signum(m_ruleType - o.m_ruleType) : compare;
    }

    @Override
    public final boolean equals(Object o) 
    {
      return o instanceof Rule && ((Rule) o).m_ruleType == m_ruleType && ((Rule) o).m_clazz == m_clazz;
    }

    private static int signum(int i) 
    {
      return (i < 0 ? -1 : (i > 0 ? 1 : 0));
    }
  }
}
