package io.jalrivik.basic.util.helper.dao;

import java.util.List;

/**
 * A group order kept in preferences as Gson JSON: its members, the member whose items are being
 * added, and whether the order has been started.
 */
public class GroupOrderInfo {

  private List<GroupOrderMember> members;
  private String activeMember;
  private boolean active;

  public List<GroupOrderMember> getMembers() {
    return members;
  }

  public String getActiveMember() {
    return activeMember;
  }

  public boolean isActive() {
    return active;
  }

  public void setMembers(List<GroupOrderMember> members) {
    this.members = members;
  }

  public void setActiveMember(String activeMember) {
    this.activeMember = activeMember;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

}
