/*
 * Holds an app's id, channel and version, which Jackson reads from and writes to the lower-case
 * JSON keys appid, channel and appver.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class AppInfo {

    @JsonProperty("appid")
    private String appId;
    @JsonProperty("channel")
    private String channel;
    @JsonProperty("appver")
    private String appVer;

}
