/*
 * Runs the line query against the configured Hive database, keeps only rows flagged as modified,
 * stamps them with today's date and overwrites the report_cnmc_lineas table with them.
 */
package com.quatano

import java.time.LocalDateTime

import com.quatano.model.QueriesCnmc
import com.typesafe.config.ConfigFactory
import org.apache.log4j.Logger
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions.{col, lit}

object ReportCnmc {

  def main(args: Array[String]): Unit = {

    val logger = Logger.getLogger(this.getClass.getName)
    val conf = ConfigFactory.load("app.conf")

    val today = LocalDateTime.now().toLocalDate.toString
    val database = conf.getString("db.name")

    // Dynamic partition settings allow the insert to fill partition values from the data instead
    // of a fixed partition clause.
    val spark = SparkSession.builder()
      .appName("REPORT CNMC")
      .config("hive.exec.dynamic.partition", "true")
      .config("hive.exec.dynamic.partition.mode", "nonstrict")
      .enableHiveSupport()
      .getOrCreate()

    logger.info("Starting process...")

    spark.sql("USE " + database)

    val cnmcLinesDF = spark.sql(QueriesCnmc.linesQuery)
      .filter(col("modified") === 1)
      .drop("modified")
      .withColumn("day", lit(today))

    // insertInto matches columns by position, so the appended day column must line up with the
    // table's last column; repartition(1) writes a single output file.
    cnmcLinesDF
      .repartition(1)
      .write
      .mode("overwrite")
      .insertInto(s"$database.report_cnmc_lineas")

    logger.info("Process finished...")

    spark.stop()
  }

}
