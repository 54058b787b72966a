package cn.calnolor.walkday.tool.csj;

/**
 * Advanced reward details of the reward video RewardTool holds; RewardTool makes one per loaded
 * video and reads nothing from it.
 */
public class RewardAdvancedInfo {
}
