#!/bin/sh
# Makes the fastText language models from the labelled texts beside this script, with Debian's
# fasttext: zlang_detection_model_v6.ftz and zlang_detection_model_v7.ftz from languages.txt,
# cjk.ftz from cjk.txt. Character n-grams carry the language, so short texts work.
set -e
cd "$(dirname "$0")"
train() {
  fasttext supervised -input "$1" -output "$2" -minn "$3" -maxn 4 -dim 16 -epoch 200 -lr 0.5 -minCount 1 -bucket 20000 -seed 1 -thread 1
  fasttext quantize -input "$1" -output "$2" -qnorm
  rm -f "$2.bin" "$2.vec"
}
train languages.txt zlang_detection_model_v6 2
train languages.txt zlang_detection_model_v7 1
train cjk.txt cjk 1
