/*
 * Plain Lombok bean for one resource permission. Equality ignores resPath, so two permissions that
 * differ only in path count as one in a set.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = "resPath")
@ApiModel("[IAM] 资源访问许可")
public class EdpIamPermEntity {

  @ApiModelProperty("能力代码")
  private String raabCode;
  @ApiModelProperty("资源代码")
  private String resCode;
  @ApiModelProperty("访问方式")
  private String actCode;
  @ApiModelProperty("资源名称")
  private String resName;
  @ApiModelProperty("资源路径")
  private String resPath;

}
