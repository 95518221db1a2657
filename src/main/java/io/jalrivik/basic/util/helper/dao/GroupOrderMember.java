package io.jalrivik.basic.util.helper.dao;

/**
 * A named member of a group order; selected marks the member picked in the member list.
 */
public class GroupOrderMember {

  public GroupOrderMember() {
  }

  public GroupOrderMember(String name) {
    this.name = name;
  }

  public GroupOrderMember(String name, boolean selected) {
    this.name = name;
    this.selected = selected;
  }

  private String name;
  private boolean selected;

  public String getName() {
    return name;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

}
