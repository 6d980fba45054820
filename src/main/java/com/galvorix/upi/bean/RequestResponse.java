/*
 * Top-level wrapper that puts an MB under the JSON key "mb"; Lombok supplies builder and
 * accessors.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestResponse {

    @JsonProperty("mb")
    private MB mb;

}
