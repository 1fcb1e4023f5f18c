# Makes Vocabulary/vocabulary.json and OnnxModel/sentiment.onnx from words.txt.
# Run with Debian's python3-onnx and numpy: /usr/bin/python3 make_model.py
# Ids 0 (padding) to 4 are EmojiUtils' own; words take ids from 5. The model sums, for each token,
# a row of 64 emoji scores (an emotion word scores the emojis of its emotion, in falling steps)
# and returns their softmax, with each token's share of attention (0 on padding).
import json

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

EMOTION_EMOJIS = {
    0: [19, 27, 32, 37, 43, 55],
    1: [1, 2, 3, 5, 12, 22, 25, 29, 34, 35, 39, 45, 46, 49, 52],
    2: [0, 9, 36, 44, 50, 54],
    3: [11, 13, 14, 17, 21, 26, 28, 38, 41, 42, 48, 51, 56, 57, 58, 63],
    4: [10, 15, 20, 30, 31, 33, 53, 62],
    5: [4, 6, 7, 8, 16, 18, 23, 24, 40, 47, 59, 60, 61],
}

vocabulary, emotions = {}, {}
for line in open("words.txt"):
    if line.startswith("#") or not line.strip():
        continue
    group, words = line.split(":")
    for word in words.split():
        vocabulary[word] = len(vocabulary) + 5
        emotions[word] = None if group == "-" else int(group)

size = len(vocabulary) + 5
scores = np.zeros((size, 64), dtype=np.float32)
attention = np.full(size, 0.1, dtype=np.float32)
attention[0] = 0.0
for word, index in vocabulary.items():
    emotion = emotions[word]
    attention[index] = 0.3 if emotion is None else 1.0
    if emotion is not None:
        for rank, emoji in enumerate(EMOTION_EMOJIS[emotion]):
            scores[index, emoji] = 2.0 - 0.1 * rank

nodes = [
    helper.make_node("Gather", ["scores", "input"], ["token_scores"]),
    helper.make_node("ReduceSum", ["token_scores", "axis1"], ["logits"], keepdims=0),
    helper.make_node("Softmax", ["logits"], ["probabilities"], axis=1),
    helper.make_node("Gather", ["weights", "input"], ["token_weights"]),
    helper.make_node("ReduceSum", ["token_weights", "axis1"], ["weight_sum"], keepdims=1),
    helper.make_node("Div", ["token_weights", "weight_sum"], ["attention"]),
]
graph = helper.make_graph(
    nodes, "emoji_sentiment",
    [helper.make_tensor_value_info("input", TensorProto.INT32, [None, 30])],
    [helper.make_tensor_value_info("probabilities", TensorProto.FLOAT, [None, 64]),
     helper.make_tensor_value_info("attention", TensorProto.FLOAT, [None, 30])],
    [numpy_helper.from_array(scores, "scores"), numpy_helper.from_array(attention, "weights"),
     numpy_helper.from_array(np.array([1], dtype=np.int64), "axis1")])
model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)])
model.ir_version = 8
onnx.checker.check_model(model)
onnx.save(model, "OnnxModel/sentiment.onnx")
json.dump(vocabulary, open("Vocabulary/vocabulary.json", "w"), indent=0)
